/*
 * Lets a newly signed-up user pick a location and save it to their profile, or skip this step. The
 * chosen location is kept in one nullable field that survives recreation through the
 * saved-instance bundle. setupUI hands it to the location view, whose change callback replaces it
 * and toggles the next button. Next sends it through the user service inside startAsync, and on
 * the response calls finishAsync and reports finish. Skip reports finish without saving, and the
 * close icon reports close.
 */
package co.teltarex.co.fragment.login

import android.os.Bundle
import android.os.Handler
import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.afterFocusChanged
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Location
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.input.InputView
import com.google.android.material.card.MaterialCardView
import kotlinx.android.synthetic.main.fragment_signed_up_location.*

class SignedUpLocationFragment : BaseFragment<SignedUpLocationFragment.Navigable, Unit>() {
    // Null until a location is chosen or restored; the next button stays disabled while it is
    // null.
    private var location: Location? = null
    override val actionBarParams = ActionBarParams(
        null,
        ActionBarParams.Image.createClose {
            navigable.signedUpLocationFragmentDidClose(this)
        },
        null,
        null,
        null,
        null,
        false,
        true
    )
    private val userService = Service.get(IUserService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the value written under the same "location" key in onSaveInstanceState; on
        // first creation the bundle is null, so the field stays null.
        location = savedInstanceState?.getParcelable("location")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("location", location)
        super.onSaveInstanceState(outState)
    }

    override val layoutResourceId = R.layout.fragment_signed_up_location

    override fun setupUI() {
        bLeft.setText(R.string.skip)
        bRight.setText(R.string.next)
        bLeft.setOnClickListener {
            navigable.signedUpLocationFragmentDidFinish(this)
        }
        bRight.setOnClickListener {
            saveLocation()
        }
        (vConfirm as? MaterialCardView)?.cardElevation = 0f
        vLocation.setup(location, null)
        vLocation.onLocationChanged = { location, _ ->
            this.location = location
            bRight.isEnabled = location != null
        }
        // Scroll down to the manual input once the location view grows
        vLocation.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom > oldBottom && oldBottom != 0) {
                scrollView.fullScroll(View.FOCUS_DOWN)
                vLocation.findViewById<InputView>(R.id.vManualLocation).requestFocus()
            }
        }
        vLocation.findViewById<InputView>(R.id.vManualLocation).etInput.afterFocusChanged {
            if (it) {
                // The scroll is posted so it runs after the focus change now in progress has been
                // dispatched, not in the middle of it. scrollTo leaves the focus in the field.
                Handler().post {
                    scrollView.scrollTo(0, vLocation.bottom)
                    vLocation.findViewById<InputView>(R.id.vManualLocation).requestFocus()
                }
            }
        }
        // Sets the starting state, for example disabled on a fresh start and enabled when a
        // location was restored.
        bRight.isEnabled = location != null
    }

    private fun saveLocation() {
        // The local copy lets the mutable field be smart-cast to non-null for use inside the async
        // lambda.
        val location = location
        if (location != null) {
            startAsync {
                userService.editMiscInfo(
                    location = location,
                    response = safeResponse {
                        finishAsync()
                        navigable.signedUpLocationFragmentDidFinish(this)
                    }
                )
            }
        }
    }

    override fun handleBackPress() = true

    // Finish is raised both by skip and after the save response, so the host handles the two the
    // same way.
    interface Navigable : INavigable {
        fun signedUpLocationFragmentDidClose(signedUpLocationFragment: SignedUpLocationFragment)
        fun signedUpLocationFragmentDidFinish(signedUpLocationFragment: SignedUpLocationFragment)
    }
}
