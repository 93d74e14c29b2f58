/*
 * A sign-up step where a new user keeps or changes their nickname, with a preview row that updates
 * as they type. setupUI fills the preview from the Param's user, then wires up the input and the
 * Skip and Next buttons. Next asks the user service whether the name is free and saves it only if
 * it is, then reports completion through Navigable. The scroll view's layout listener is added in
 * onResume and removed in onPause.
 */
package co.teltarex.co.fragment.login

import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.nicknamed
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.UserAbs
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.entities.row.UserEntityRow

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_signed_up_username.*

class SignedUpUsernameFragment :
    BaseFragment<SignedUpUsernameFragment.Navigable, SignedUpUsernameFragment.Param>() {

    // Set by the first tap release on the input and never reset, so auto-scrolling stays on for
    // the rest of the fragment's life.
    private var didShowKeyboardOnce = false
    override val actionBarParams =
        ActionBarParams(
            null,
            ActionBarParams.Image.createClose { navigable.signedUpUsernameFragmentDidClose(this) }
        )
    private val userService = Service.get(IUserService::class.java)
    // Keeps the bottom of the form visible once the user has opened the keyboard
    private val svGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (didShowKeyboardOnce){
            sv.fullScroll(View.FOCUS_DOWN)
        }
    }

    override val layoutResourceId = R.layout.fragment_signed_up_username

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the listener is not registered twice when the
        // fragment resumes again.
        sv!!.viewTreeObserver.addOnGlobalLayoutListener(svGlobalLayoutListener)
    }

    override fun onPause() {
        super.onPause()
        sv!!.viewTreeObserver.removeOnGlobalLayoutListener(svGlobalLayoutListener)
    }

    override fun setupUI() {
        super.setupUI()
        setupUser()
        setupInput()
        setupButtons()
    }

    private fun setupButtons() {
        bLeft.setText(R.string.skip)
        bRight.setText(R.string.next)
        bLeft.setOnClickListener {
            navigable.signedUpUsernameFragmentDidFinish(this)
        }
        bRight.setOnClickListener {
            onConfirm()
        }
    }

    private fun setupInput() {
        vInput.setLeftImage(R.drawable.ic_user)
        vInput.etInput.hint = R.string.registration_hint_username.stringFromResId()
        vInput.etInput.setText(param!!.userLogin.nickname)
        vInput.setOnTextChanged {
            // Next is enabled only for non-empty text; clearing the field disables it until a
            // character is typed.
            bRight.setEnabledAnimated(it.isNotEmpty())
            // The preview row's description shows the typed text formatted by nicknamed(true), so
            // the user sees the result live.
            lUser.findViewById<TextView>(R.id.tvEntityDescription).text = it.nicknamed(true)
            lUser.findViewById<TextView>(R.id.tvEntityDescription).requestLayout()
        }
        vInput.etInput.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP){
                didShowKeyboardOnce = true
            }
            // Returning false leaves the touch to the edit text, so focus and the keyboard still
            // behave normally.
            false
        }
    }

    private fun setupUser() {
        UserEntityRow(lUser).set(
            param!!.userLogin.name,
            param!!.userLogin.nickname.nicknamed(),
            param!!.userLogin.pictureUrl,
            false,
        )
    }

    private fun onConfirm() {
        val newUsername = vInput.etInput.text.toString()
        // An unchanged nickname skips both network calls and finishes at once.
        if (newUsername == param!!.userLogin.nickname){
            navigable.signedUpUsernameFragmentDidFinish(this)
        } else {
            startAsync {
                userService.isUsernameAvailable(newUsername, safeResponse {
                    if (!it) {
                        // Every outcome path calls finishAsync to end the async state begun by
                        // startAsync, including the unavailable-name path before its toast.
                        finishAsync()
                        toast(R.string.username_not_available.stringFromResId())
                    } else {
                        userService.editMiscInfo(
                            nickname = newUsername,
                            response = safeResponse {
                                finishAsync()
                                navigable.signedUpUsernameFragmentDidFinish(this)
                            },
                        )
                    }
                })
            }
        }
    }

    // Returns true for every back press and does nothing else, so leaving happens only through the
    // close image or the buttons.
    override fun handleBackPress() = true

    // Parcelize generates the Parcelable code, so the signed-up user can travel in the fragment's
    // arguments.
    @Parcelize
    data class Param(
        val userLogin: UserAbs,
    ): Parcelable

    // DidClose comes from the action bar close image, and DidFinish from Skip, an unchanged name
    // or a successful save.
    interface Navigable : INavigable {
        fun signedUpUsernameFragmentDidClose(signedUpUsernameFragment: SignedUpUsernameFragment)
        fun signedUpUsernameFragmentDidFinish(signedUpUsernameFragment: SignedUpUsernameFragment)
    }
}
