/*
 * Shows the account settings screen as a vertical list of section headers and tappable rows, built
 * once the user whose settings are shown is known. setupUI either uses the User passed as param or
 * fetches the current user by id, stores the result in param and then calls setupSettings, which
 * fills an ItemListController in a fixed section order. Each row's click handler reads param at
 * click time and hands the relevant field to the Navigable host, which opens the matching editor.
 * The action bar adds a help icon and a menu button whose list offers help, about, invite and a
 * log-out flow that receives this fragment as ILogin. Row handlers dereference param with !!, so
 * rows are only built after param has been set.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.text.Spannable
import android.widget.LinearLayout

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.formattedDateFull
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Location
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.University
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.ILogin
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showAreYouStudent

/**
 * Parameterised by its host callback interface and a nullable User. It also implements ILogin so
 * that onMenuClick can hand itself to the log-out dialog.
 */
class UserSettingsFragment : BaseFragment<UserSettingsFragment.Navigable, User?>(), ILogin {

    /**
     * Host callbacks for this screen. The delete-account row calls
     * userSettingsFragmentOnDeleteAccount, which is not declared in this list and so comes from
     * one of the extended interfaces.
     */
    interface Navigable : INavigable, DeleteAccountFragment.Navigable {
        fun userSettingsFragmentOnHelp(userSettingsFragment: UserSettingsFragment)
        fun userSettingsFragmentOnAbout(userSettingsFragment: UserSettingsFragment)
        fun userSettingsFragmentOnInvite(userSettingsFragment: UserSettingsFragment)
        fun userSettingsFragmentDidLogOut(userSettingsFragment: UserSettingsFragment)
        fun userSettingsFragmentEditPassword(userSettingsFragment: UserSettingsFragment)
        /**
         * Each Edit callback gets the value read from param when the row is tapped, so it reflects
         * param as it stands at that moment rather than when the list was built.
         */
        fun userSettingsFragmentEditEmail(userSettingsFragment: UserSettingsFragment, email: String)
        fun userSettingsFragmentEditName(userSettingsFragment: UserSettingsFragment, name: String)
        fun userSettingsFragmentEditUsername(userSettingsFragment: UserSettingsFragment, username: String)
        fun userSettingsFragmentEditProfilePicture(userSettingsFragment: UserSettingsFragment, userId: String, profilePictureUrl: String)
        fun userSettingsFragmentEditVerifications(userSettingsFragment: UserSettingsFragment)
        fun userSettingsFragmentEditUniversity(userSettingsFragment: UserSettingsFragment, university: University?)
        fun userSettingsFragmentEditUniversityYear(userSettingsFragment: UserSettingsFragment, yearOfStudy: University.YearOfStudy?)
        fun userSettingsFragmentEditUniversityCourse(userSettingsFragment: UserSettingsFragment, course: String)
        fun userSettingsFragmentEditLocation(userSettingsFragment: UserSettingsFragment, location: Location)
        /**
         * Categories and notification settings are passed as Int arrays taken directly from the
         * User. Push and email notifications both receive the same notificationSettings array.
         */
        fun userSettingsFragmentEditFavouriteCategories(userSettingsFragment: UserSettingsFragment, categories: Array<Int>)
        fun userSettingsFragmentEditPushNotifications(userSettingsFragment: UserSettingsFragment, notifications: Array<Int>)
        fun userSettingsFragmentEditEmailNotifications(userSettingsFragment: UserSettingsFragment, notifications: Array<Int>)
    }

    /**
     * The layout must contain a LinearLayout with id controlLayout, which setupSettings looks up
     * and fills with rows.
     */
    override val layoutResourceId = R.layout.fragment_list_control

    /**
     * The right button opens the menu through a function reference. The info icon goes to help,
     * the same target as the menu's first entry. navigable is only touched inside the lambda, so
     * it is not read while the property is initialised. Setting leftButton to null leaves that
     * slot empty.
     */
    override val actionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(text = stringFromResId(R.string.account_settings_header)),
            rightButton = ActionBarParams.Image.createMenu(::onMenuClick),
            rightButton1 = ActionBarParams.Image(R.drawable.ic_info_stroked, { navigable.userSettingsFragmentOnHelp(this) }, padding = 8),
            leftButton = null
    )

    /**
     * Both dependencies are resolved from their registries when the fragment is constructed. The
     * service performs the user lookup, and the manager supplies the current user's id.
     */
    private val userService = Service.get<IUserService>()
    private val userManager = Manager.get<IUserManager>()

    /**
     * Assigned only in setupSettings. Until then it stays uninitialised, and reading it would
     * throw.
     */
    private lateinit var listController: ItemListController

    /**
     * Chooses between building the list at once and loading the user first. Either way
     * setupSettings runs only after param holds a User.
     */
    override fun setupUI() {
        super.setupUI()

        // Without a passed user, load the current one first
        if (param != null)
            // The caller supplied a user, so no network request is made.
            setupSettings()
        else
            startAsync(task = {
                userService.getUserInfo(userManager.userId, response = safeResponse { user ->
                    finishAsync()

                    // param must be set before setupSettings, because setupSettings and every row
                    // handler read it with !!. The loaded user also becomes the fragment's param
                    // from here on.
                    param = user
                    setupSettings()
                })
            })
    }

    /**
     * Builds the whole list in one pass. Rows appear in the order they are added, so changing the
     * order of these calls changes the screen layout.
     */
    private fun setupSettings() {
        // Needs the fragment's view to exist. It looks up the container by id rather than through
        // a RecyclerView, despite the variable's prefix.
        val rvSettings = view!!.findViewById<LinearLayout>(R.id.controlLayout)

        // Each call creates a fresh controller over the container and replaces the previous
        // reference.
        listController = ItemListController(rvSettings)

        listController.addSectionHeaderRow(getEditProfileHeaderRowParams())
        listController.addSimpleRow(getPictureRowParams())
        listController.addSimpleRow(getEmailRowParams())
        listController.addSimpleRow(getNameRowParams())
        listController.addSimpleRow(getUsernameRowParams())
        // Location is listed under the edit-profile section even though its builder is defined
        // later in the class.
        listController.addSimpleRow(getLocationRowParams())

        listController.addSectionHeaderRow(getUniHeaderRowParams())
        // A null param or a null or false isStudent counts as not a student. Students get three
        // rows (university, year, course). Everyone else gets a single add row that first asks
        // whether they are a student.
        if (param?.isStudent == true) {
            listController.addSimpleRow(getUniEditRowParams())
            listController.addSimpleRow(getUniYearRowParams())
            listController.addSimpleRow(getUniCourseRowParams())
        }
        else
            listController.addSimpleRow(getUniAddRowParams())

        listController.addSectionHeaderRow(getPreferencesHeaderRowParams())
        listController.addSimpleRow(getFavouriteCategoriesRowParams())

        listController.addSectionHeaderRow(getVerificationsHeaderRowParams())
        listController.addSimpleRow(getVerificationsRowParams())

        listController.addSectionHeaderRow(getNotificationsHeaderRowParams())
        listController.addSimpleRow(getNotificationsRowParams())
        listController.addSimpleRow(getEmailSettingsRowParams())

        listController.addSectionHeaderRow(getSettingsHeaderRowParams())
        listController.addSimpleRow(getPasswordSettingsRowParams())
        listController.addSimpleRow(getDeleteAccountSettingsRowParams())
    }

    /**
     * Recomputed on each access. It parses the user's created value as a date, formats it in full,
     * inserts it into the member-since string resource, and then styles only the date substring
     * with the primary text colour and the regular font.
     */
    private val editProfileHeaderSubtitle: Spannable
        get() {
            val dateString = param!!.created.parseDate().formattedDateFull()
            val rawSubtitle = stringFromResId(R.string.account_settings_header_member_since, dateString)
            val subtitle = TextUtils.spannable(
                    string = rawSubtitle,
                    substring = dateString,
                    color = colorFromAttrId(R.attr.textColorPrimary),
                    fontResId = R.font.sofia_pro_regular
            )

            return subtitle
        }

    /**
     * Unlike the other headers, which pass only mainText, this one adds the member-since subtitle
     * and two false positional arguments.
     */
    private fun getEditProfileHeaderRowParams(): ItemListController.SectionHeaderRowParams {
        return ItemListController.SectionHeaderRowParams(
                stringFromResId(R.string.account_settings_header_edit_profile),
                editProfileHeaderSubtitle,
                false,
                false
        )
    }

    /**
     * Passes both the user id and the current picture URL, so the host has what it needs to show
     * and replace the picture.
     */
    private fun getPictureRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_profile_picture),
                onRowClick = {
                    navigable.userSettingsFragmentEditProfilePicture(
                            userSettingsFragment = this,
                            userId = param!!.id,
                            profilePictureUrl = param!!.pictureUrl
                    )
                }
        )
    }

    private fun getEmailRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_email),
                onRowClick = {
                    navigable.userSettingsFragmentEditEmail(
                            userSettingsFragment = this,
                            email = param!!.email
                    )
                }
        )
    }

    private fun getNameRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_name),
                onRowClick = {
                    navigable.userSettingsFragmentEditName(
                            userSettingsFragment = this,
                            name = param!!.name
                    )
                }
        )
    }

    private fun getUsernameRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.username),
                onRowClick = {
                    navigable.userSettingsFragmentEditUsername(
                            userSettingsFragment = this,
                            username = param!!.nickname
                    )
                }
        )
    }

    private fun getUniHeaderRowParams(): ItemListController.SectionHeaderRowParams {
        return ItemListController.SectionHeaderRowParams(
                mainText = stringFromResId(R.string.account_settings_uni_header)
        )
    }

    /**
     * Used only for non-students. Tapping shows the are-you-student dialog: No does nothing, and
     * Yes opens the same university editor as the edit row with the current university, which may
     * be null.
     */
    private fun getUniAddRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_uni_add),
                onRowClick = {
                    Dialogs.showAreYouStudent(
                            context = requireContext(),
                            onNo = {},
                            onYes = {
                                navigable.userSettingsFragmentEditUniversity(
                                        userSettingsFragment = this@UserSettingsFragment,
                                        university = param!!.university
                                )
                            }
                    )
                }
        )
    }

    /**
     * Shown only to students. It passes the current university, which the callback accepts as
     * nullable.
     */
    private fun getUniEditRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_uni_edit),
                onRowClick = {
                    navigable.userSettingsFragmentEditUniversity(
                            userSettingsFragment = this,
                            university = param!!.university
                    )
                }
        )
    }

    /**
     * The year of study is passed as is, including null when none is set.
     */
    private fun getUniYearRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_uni_year),
                onRowClick = {
                    navigable.userSettingsFragmentEditUniversityYear(
                            userSettingsFragment = this,
                            yearOfStudy = param!!.universityYearOfStudy
                    )
                }
        )
    }

    /**
     * A missing course becomes an empty string because the callback takes a non-null String.
     */
    private fun getUniCourseRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_uni_course),
                onRowClick = {
                    navigable.userSettingsFragmentEditUniversityCourse(
                            userSettingsFragment = this,
                            course = param!!.universityCourse ?: ""
                    )
                }
        )
    }

    private fun getPreferencesHeaderRowParams(): ItemListController.SectionHeaderRowParams {
        return ItemListController.SectionHeaderRowParams(
                mainText = stringFromResId(R.string.account_settings_header_preferences)
        )
    }

    private fun getLocationRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_location),
                onRowClick = {
                    navigable.userSettingsFragmentEditLocation(
                            userSettingsFragment = this,
                            location = param!!.location
                    )
                }
        )
    }

    /**
     * Forwards favouriteNewCategories as the current selection.
     */
    private fun getFavouriteCategoriesRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_favourite_categories),
                onRowClick = {
                    navigable.userSettingsFragmentEditFavouriteCategories(
                            userSettingsFragment = this,
                            categories = param!!.favouriteNewCategories
                    )
                }
        )
    }

    private fun getVerificationsHeaderRowParams(): ItemListController.SectionHeaderRowParams {
        return ItemListController.SectionHeaderRowParams(
                mainText = stringFromResId(R.string.account_settings_header_verifications)
        )
    }

    /**
     * Carries no user data. The host decides what to show for verifications.
     */
    private fun getVerificationsRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_verifications),
                onRowClick = { navigable.userSettingsFragmentEditVerifications(this) }
        )
    }

    private fun getNotificationsHeaderRowParams(): ItemListController.SectionHeaderRowParams {
        return ItemListController.SectionHeaderRowParams(
                mainText = stringFromResId(R.string.account_settings_header_notifications)
        )
    }

    /**
     * Push and email rows forward the same notificationSettings array; only the callback tells the
     * host which kind to edit.
     */
    private fun getNotificationsRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_notifications),
                onRowClick = { navigable.userSettingsFragmentEditPushNotifications(this, param!!.notificationSettings) }
        )
    }

    private fun getEmailSettingsRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_notifications_email),
                onRowClick = { navigable.userSettingsFragmentEditEmailNotifications(this, param!!.notificationSettings) }
        )
    }

    private fun getSettingsHeaderRowParams(): ItemListController.SectionHeaderRowParams {
        return ItemListController.SectionHeaderRowParams(
                mainText = stringFromResId(R.string.account_settings_header_settings)
        )
    }

    /**
     * Passes no current value, since the password is not held in param.
     */
    private fun getPasswordSettingsRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_change_password),
                onRowClick = { navigable.userSettingsFragmentEditPassword(this) }
        )
    }

    /**
     * Routed through the delete-account callback inherited by Navigable rather than one declared
     * in this class.
     */
    private fun getDeleteAccountSettingsRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                mainText = stringFromResId(R.string.account_settings_delete_account),
                onRowClick = { navigable.userSettingsFragmentOnDeleteAccount(this) }
        )
    }

    /**
     * Rebuilds the option list on every tap, in fixed order: help, about, invite, then log out.
     */
    private fun onMenuClick() {
        val menu = ArrayList<NamedFun>()

        menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_help_center)) {
            navigable.userSettingsFragmentOnHelp(this)
        })
        menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_about_paperclip)) {
            navigable.userSettingsFragmentOnAbout(this)
        })
        menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_invite_friends)) {
            navigable.userSettingsFragmentOnInvite(this)
        })
        // Log out is the only entry built with the extra true argument. It opens the log-out
        // dialog with this fragment as ILogin and reports to the host only through onDidLogOut.
        menu.add(NamedFun(stringFromResId(R.string.own_user_profile_menu_log_out), true) {
            Dialogs.logOut(
                    context = requireContext(),
                    ilogin = this,
                    onDidLogOut = { navigable.userSettingsFragmentDidLogOut(this) }
            )
        })

        // Shows the assembled options as a list dialog. Each NamedFun runs its lambda when chosen.
        Dialogs.showListMenu(
                context = requireContext(),
                menuOptions = menu
        )
    }
}
