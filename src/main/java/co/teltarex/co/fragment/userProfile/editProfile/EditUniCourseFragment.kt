/*
 * Edits the user's university course with the text input and confirm button supplied by
 * TextInputFragment. Confirming the text calls save, which sends editMiscInfo only when the text
 * differs from the course passed in Param. Either way, the Navigable then receives the final
 * course text.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.TextInputFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize

/**
 * Fragment editing user's University course.
 */
class EditUniCourseFragment : TextInputFragment<EditUniCourseFragment.Navigable, EditUniCourseFragment.Param>() {
    override val actionBarParams: ActionBarParams = ActionBarParams(centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_uni_course)))

    val userService: IUserService = Service.get(IUserService::class.java)

    override fun setupUI() {
        super.setupUI()
        // The validator is true only for text of two or more characters. For example, "A" fails
        // and "CS" passes.
        setInput(param!!.course, stringFromResId(R.string.signed_up_uni_course_hint)) { it.length > 1 }
        setConfirm(stringFromResId(R.string.save)) { save(it) }
    }

    private fun save(text: String) {
        // If the text is unchanged, no request is sent, but the user still sees the "saved" toast
        // and the screen finishes as if it had saved.
        if (text == param?.course) {
            toast(stringFromResId(R.string.saved))
            navigable.editUniCourseFragmentDidFinish(this, text)
        } else {
            startAsync {
                // Only the universityCourse argument is passed by name; the other editMiscInfo
                // parameters keep their defaults.
                userService.editMiscInfo(universityCourse = text, response = safeResponse {
                    finishAsync()
                    toast(stringFromResId(R.string.saved))
                    navigable.editUniCourseFragmentDidFinish(this, text)
                })
            }
        }
    }

    /**
     * Navigation interface for [EditUniCourseFragment].
     */
    interface Navigable : INavigable {
        fun editUniCourseFragmentDidFinish(fragment: EditUniCourseFragment, course: String)
    }

    /**
     * Parameter for [EditUniCourseFragment].
     *
     * @param course current course of the user.
     */
    @Parcelize
    data class Param(val course: String) : Parcelable
}
