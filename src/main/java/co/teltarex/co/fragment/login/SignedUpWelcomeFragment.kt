/*
 * Shows a welcome screen after sign-up that puts the user's name in the header and shows their
 * profile picture, and lets them pick a new picture before moving on. The host, through Navigable,
 * handles picking the image and then calls onGetImage with cache keys. That call stores the first
 * key and redraws the picture area. The stored key is kept through saved instance state, and it
 * decides both what setupImage shows and whether Next uploads anything. Close, Skip and a finished
 * Next all hand control back to the host.
 */
package co.teltarex.co.fragment.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.User
import co.teltarex.co.model.UserAbs
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import com.google.android.material.card.MaterialCardView

class SignedUpWelcomeFragment : BaseFragment<SignedUpWelcomeFragment.Navigable, SignedUpWelcomeFragment.Param>() {

    /**
     * The close image in the action bar reports a close to the host, which is a separate callback
     * from the finish that Skip and Next report.
     */
    override val actionBarParams = ActionBarParams(null, ActionBarParams.Image.createClose {
        this.navigable.signedUpWelcomeFragmentDidClose(this)
    })

    private val userService = Service.get(IUserService::class.java)

    private val userManager = Manager.get(IUserManager::class.java)

    /**
     * Key of the picked picture, or null while none has been chosen; when it is set, the screen
     * shows the Edit button and Next uploads.
     */
    private var cacheKey: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same key that onCreate reads back, so a picked picture survives
        // recreation; null is saved and restored as null.
        outState.putString("cacheKey", this.cacheKey)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation, because savedInstanceState is then null.
        this.cacheKey = savedInstanceState?.getString("cacheKey")
    }

    override fun setupUI() {
        super.setupUI()

        this.setupTexts()
        this.setupImage()
        this.setupButtons()
    }

    override val layoutResourceId = R.layout.fragment_signed_up_welcome

    private fun setupTexts() {
        // Requires param to be set before the UI is built; a null param throws here.
        this.requireView().findViewById<TextView>(R.id.tvHeader).text = R.string.signed_up_welcome_header.stringFromResId(this.param!!.userLogin.name)
    }

    private fun setupImage() {
        // With a picked key, shows the cached picture and swaps Add for Edit; without one, loads
        // the user's current picture URL and leaves the button visibility as the layout declares
        // it.
        this.cacheKey?.let {
            this.requireView().findViewById<ImageView>(R.id.ivImage).setCachedImage(it)
            this.requireView().findViewById<Button>(R.id.btnAddImage).visibleOrGone(false)
            this.requireView().findViewById<Button>(R.id.btnEditImage).visibleOrGone(true)
        } ?: run {
            this.requireView().findViewById<ImageView>(R.id.ivImage).setImageUrl(this.param!!.userLogin.pictureUrl)
        }
    }

    private fun setupButtons() {
        this.requireView().findViewById<Button>(R.id.bLeft).text = R.string.skip.stringFromResId()
        this.requireView().findViewById<Button>(R.id.bRight).text = R.string.next.stringFromResId()
        // Skip finishes without uploading, even when a picture has been picked.
        this.requireView().findViewById<Button>(R.id.bLeft).setOnClickListener {
            this.navigable.signedUpWelcomeFragmentDidFinish(this)
        }
        this.requireView().findViewById<Button>(R.id.bRight).setOnClickListener {
            this.onConfirm()
        }
        this.requireView().findViewById<Button>(R.id.btnAddImage).setOnClickListener {
            this.changeImage()
        }
        this.requireView().findViewById<Button>(R.id.btnEditImage).setOnClickListener {
            this.changeImage()
        }

        // Elevation is cleared only when vConfirm is actually a card, so other view types pass
        // through untouched.
        this.requireView().findViewById<View>(R.id.vConfirm).let {
            if (it is MaterialCardView) {
                it.cardElevation = 0F
            }
        }
    }

    private fun changeImage() {
        // The host is expected to answer by calling onGetImage.
        this.navigable.signedUpWelcomeFragmentOnGetImage(this)
    }

    // Uploads the chosen picture, then reloads the user to pick up the new picture URL
    private fun onConfirm() {
        this.cacheKey?.let { cacheKey ->
            this.startAsync {
                // Each call runs inside the previous call's response callback, so the user info is
                // fetched only after the upload answers, and finishAsync and the finish callback
                // run only after both.
                this.userService.changeProfilePicture(cacheKey, this.safeResponse {
                    this.userService.getUserInfo(this.userManager.userId, this.safeResponse<User> {
                        // Writes the new picture URL into the param's user before the host is told
                        // the screen has finished.
                        this.param!!.userLogin.pictureUrl = it.pictureUrl
                        this.finishAsync()
                        this.navigable.signedUpWelcomeFragmentDidFinish(this)
                    })
                })
            }
        } ?: run {
            // With no picked picture, Next simply finishes.
            this.navigable.signedUpWelcomeFragmentDidFinish(this)
        }
    }

    override fun handleBackPress(): Boolean = true

    fun onGetImage(cacheKeys: List<String>) {
        // first() throws on an empty list; when several keys arrive, only the first one is kept.
        this.cacheKey = cacheKeys.first()
        this.setupImage()
    }

    /**
     * Carries the signed-up user into the fragment and passes it through a Parcel as a single
     * nested parcelable.
     */
    data class Param(val userLogin: UserAbs) : Parcelable {

        /**
         * The !! makes reading fail when the parcel holds a null user, rather than building a
         * Param without one.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<UserAbs>(Param::class.java.classLoader)!!)

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(this.userLogin, flags)
        }

        companion object CREATOR : Parcelable.Creator<Param> {

            override fun createFromParcel(parcel: Parcel): Param = Param(parcel)

            override fun newArray(size: Int): Array<Param?> = arrayOfNulls(size)

        }

    }

    /**
     * Callbacks the host implements; each one passes this fragment so the host can tell which
     * screen is reporting.
     */
    interface Navigable : INavigable {

        fun signedUpWelcomeFragmentDidClose(signedUpWelcomeFragment: SignedUpWelcomeFragment)

        fun signedUpWelcomeFragmentDidFinish(signedUpWelcomeFragment: SignedUpWelcomeFragment)

        fun signedUpWelcomeFragmentOnGetImage(signedUpWelcomeFragment: SignedUpWelcomeFragment)

    }

}
