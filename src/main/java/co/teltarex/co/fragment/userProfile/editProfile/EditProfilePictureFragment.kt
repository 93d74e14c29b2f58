/*
 * Lets the user replace their profile picture. The screen shows either a newly picked image,
 * looked up by its cache key, or the current picture from the URL in Param. The Upload button asks
 * the Navigable to get an image, and the Navigable is then expected to hand the result back
 * through setCacheKey. On Save, the cached image is uploaded and the user info is fetched again.
 * The Navigable is then given the server's new picture URL.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.ImageView
import co.teltarex.co.R
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize

/**
 * Fragment editing user's profile picture.
 */
class EditProfilePictureFragment : BaseFragment<EditProfilePictureFragment.Navigable, EditProfilePictureFragment.Param>() {
    override val layoutResourceId: Int
        get() = R.layout.fragment_edit_profile_picture

    override val actionBarParams: ActionBarParams = ActionBarParams(centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_profile_picture)))

    val userService: IUserService = Service.get(IUserService::class.java)

    /**
     * Null until an image is picked through setCacheKey. It is kept in the saved-instance bundle
     * under "cacheKey" so that an unsaved pick survives the fragment being recreated.
     */
    private var cacheKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cacheKey = savedInstanceState?.getString("cacheKey")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("cacheKey", cacheKey)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        // A restored cache key takes priority over param's pictureUrl, so after a rotation the
        // preview still shows the picked image rather than the old picture.
        cacheKey?.let {
            view!!.findViewById<ImageView>(R.id.ivPicture).setCachedImage(it)
        } ?: run {
            view!!.findViewById<ImageView>(R.id.ivPicture).setImageUrl(param!!.pictureUrl)
        }

        view!!.findViewById<Button>(R.id.btnUpload).setOnClickListener {
            navigable.editProfilePictureFragmentGetImage(this)
        }
        view!!.findViewById<Button>(R.id.btnNext).setEnabled(true)
        view!!.findViewById<Button>(R.id.btnNext).setText(stringFromResId(R.string.save))
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener {
            // If no image was picked, Save makes no network call and finishes with the unchanged
            // param pictureUrl.
            cacheKey?.let { key ->
                startAsync {
                    // getUserInfo runs only after the upload succeeds, so the URL given to the
                    // Navigable is the stored one. finishAsync is called only in the innermost
                    // callback.
                    userService.changeProfilePicture(key, safeResponse {
                        userService.getUserInfo(param!!.userId, safeResponse {
                            finishAsync()
                            toast(stringFromResId(R.string.saved))
                            navigable.editProfilePictureFragmentDidFinish(this, it.pictureUrl)
                        })
                    })
                }
            } ?: navigable.editProfilePictureFragmentDidFinish(this, param!!.pictureUrl)
        }
    }

    /**
     * Uses view!!, so it must be called while the fragment's view exists, for example after
     * editProfilePictureFragmentGetImage has returned an image.
     */
    fun setCacheKey(cacheKey: String) {
        this.cacheKey = cacheKey
        view!!.findViewById<ImageView>(R.id.ivPicture).setCachedImage(cacheKey)
    }

    /**
     * Navigation interface for [EditProfilePictureFragment].
     */
    interface Navigable : INavigable {
        fun editProfilePictureFragmentDidFinish(fragment: EditProfilePictureFragment, pictureUrl: String)
        fun editProfilePictureFragmentGetImage(fragment: EditProfilePictureFragment)
    }

    /**
     * Parameter for [EditProfilePictureFragment].
     *
     * @param userId ID of the owning user.
     * @param pictureUrl URL of current picture of the user.
     */
    @Parcelize
    data class Param(val userId: String, val pictureUrl: String) : Parcelable
}
