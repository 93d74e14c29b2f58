/*
 * Shows one tour page: a header, a description and an image, all given as resource ids in Param.
 * Param is Parcelable and travels as three ints in a fixed order (header, description, image). The
 * read order in Creator must match the write order in writeToParcel. The lazy fields read the
 * argument on first use, which happens in setupUI.
 */
package co.teltarex.co.fragment.intro

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_intro_page.*

class IntroPageFragment : BaseFragment<NoNavigable, IntroPageFragment.Param>() {

    data class Param(
            val headerResId: Int,
            val descriptionResId: Int,
            @DrawableRes val imageResId: Int
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = IntroPageFragment.Param.Creator()
        }

        class Creator : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): IntroPageFragment.Param {
                // Arguments are evaluated in order, so the ints come back as header, description,
                // image, matching writeToParcel.
                return IntroPageFragment.Param(parcel.readInt(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<IntroPageFragment.Param?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(headerResId)
            parcel.writeInt(descriptionResId)
            parcel.writeInt(imageResId)
        }

        override fun describeContents(): Int {
            // Returns 0 because the parcel holds only ints and no file descriptors.
            return 0
        }
    }

    override val layoutResourceId: Int
        get() = R.layout.fragment_intro_page
    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override val actionBarParams = ActionBarParams(
            actionBarVisible = true
    )

    // param!! throws if the fragment was created without a Param; lazy delays this check until
    // setupUI first reads the value.
    private val headerResId by lazy { param!!.headerResId }
    private val descriptionResId by lazy { param!!.descriptionResId }
    private val imageResId by lazy { param!!.imageResId }

    override fun setupUI() {
        super.setupUI()

        tvHeader.text = stringFromResId(headerResId)
        tvDescription.text = stringFromResId(descriptionResId)
        imageView.setImageResource(imageResId)
    }
}
