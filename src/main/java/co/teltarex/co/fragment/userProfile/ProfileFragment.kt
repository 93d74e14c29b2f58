/*
 * Builds a profile screen as a vertical list of tappable rows, whose content depends on whether a
 * user is signed in, and hands every row tap to the hosting Navigable. setupUI creates the
 * ItemListController and adds rows in a fixed order. For a signed-in user it also requests the
 * user's info, and the balance is fetched again each time the page is selected. The fetched user
 * goes into the user field, which feeds the header and the profile and settings rows. The balance
 * result changes balanceRowParams, which is then found again among the controller's rows to redraw
 * it.
 */
package co.teltarex.co.fragment.userProfile

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.ILogin
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import co.teltarex.co.view.dialogs.Dialogs

class ProfileFragment() : BaseFragment<ProfileFragment.Navigable, Unit>(), ILogin, IPage {

  /*region IPage*/

  override val pageParams = PageParams(this, true)
  override val actionBarParams = ActionBarParams()

  /**
   * The balance is fetched again on every selection of this page; refreshBalance returns at once
   * for signed-out users.
   */
  override fun onThisAsPageSelected() {
    super.onThisAsPageSelected()
    refreshBalance()
  }

  /* endregion */

  /* region BaseFragment */

  override val layoutResourceId: Int
    get() = R.layout.fragment_profile

  /**
   * Lets signed-out users open this page; setupUI then shows sign-up and log-in rows instead of
   * the account rows.
   */
  override val nonSignedUserAccessAllowed: Boolean = true

  override fun setupUI() {
    super.setupUI()

    // listController is lateinit and is assigned only here, so refreshBalance and setupDebug,
    // which read it, must run after this.
    val llControls = view!!.findViewById<LinearLayout>(R.id.controlLayout)
    listController = ItemListController(llControls)

    if (userManager.isLoggedIn()) {
      listController.addSimpleRow(getProfileRowParams())
      // When payments are off, the balance row is never added, so refreshBalance later finds index
      // -1 and skips the redraw.
      if (userManager.paymentsEnabled)
        listController.addSimpleRow(balanceRowParams)
      listController.addSimpleRow(getGroupsParams(), ItemListController.Divider.DEFAULT_SPACED)
      listController.addSimpleRow(getSettingsRowParams())
      listController.addSimpleRow(getInviteFriendsRowParams())
      listController.addSimpleRow(getHelpRowParams())
      listController.addSimpleRow(aboutRowParams, ItemListController.Divider.DEFAULT_SPACED)
      listController.addSimpleRow(getLogoutRowParams())
      // The user stored here is what the profile, settings and header taps rely on; until it
      // arrives those taps do nothing.
      userService.getUserInfo(userManager.userId, safeResponse {
        user = it
        setUser(it)
      })
    } else {
      listController.addSimpleRow(getSignUpRowParams())
      listController.addSimpleRow(getLoginRowParams())
      listController.addSimpleRow(getGroupsParams(), ItemListController.Divider.DEFAULT_SPACED)
      listController.addSimpleRow(getHelpRowParams())
      listController.addSimpleRow(aboutRowParams)
    }
    // Must follow the row additions, because setupDebug searches the added rows for the about row.
    setupDebug()

    // If a user is already held from an earlier load, the header is filled at once instead of
    // waiting for the request.
    user?.let { setUser(it) }
    // The header is hidden for signed-out users, so its click listener only matters when signed
    // in.
    view!!.findViewById<LinearLayout>(R.id.lUser).visibleOrGone(userManager.isLoggedIn())
    view!!.findViewById<LinearLayout>(R.id.lUser).setOnClickListener {
      user?.let { navigable.profileFragmentOnUser(this, it.id) }
    }
  }

  /* endregion */

  /* region Network */

  private fun refreshBalance() {
    if (!userManager.isLoggedIn()) {
      return
    }

    paymentService.getBalance(safeResponse {
      // The shared params object is changed in place, then located by comparing each row's second
      // element to it. For example, with payments on, the rows start profile, balance, so index is
      // 1 and row 1 is redrawn.
      balanceRowParams.descriptionText = TextUtils.spannablePrice(it.available, null, false).toString()
      val index = listController
        .simpleRows
        .indexOfFirst { it.second == balanceRowParams }
      if (index > -1)
        listController.updateSimpleRow(index, balanceRowParams)
    })
  }

  /* endregion */

  /* region Private */

  private fun getSignUpRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_sign_up),
    R.drawable.ic_plus_complementary_dark_rounded,
    null,
    onRowClick = { navigable.profileFragmentOnRegister(this) }
  )

  private fun getLoginRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_log_in),
    R.drawable.ic_profile_login,
    null,
    onRowClick = { navigable.profileFragmentOnLogin(this) }
  )

  private fun getGroupsParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_groups),
    R.drawable.ic_groups_dark,
    null,
    leftIconOverlayColor = colorFromAttrId(R.attr.textColorSecondary),
    onRowClick = { navigable.profileFragmentOnGroups(this) }
  )

  private fun getHelpRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_help_center),
    null,
    null,
    onRowClick = { navigable.profileFragmentOnHelp(this) }
  )

  private fun getInviteFriendsRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_invite),
    null,
    null,
    onRowClick = { navigable.profileFragmentOnInviteFriends(this) }
  )

  /**
   * The navigable is told about the logout only from the callback passed to Dialogs.logOut, not
   * directly on the tap.
   */
  private fun getLogoutRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_log_out),
    null,
    null,
    onRowClick = {
      Dialogs.logOut(requireContext(), this) { navigable.profileFragmentDidLogOut(this) }
    }
  )

  /**
   * Uses user's id, so the tap is ignored while user is still null.
   */
  private fun getProfileRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_profile),
    R.drawable.ic_user_dark,
    null,
    leftIconOverlayColor = colorFromAttrId(R.attr.textColorSecondary),
    onRowClick = { user?.id?.let { navigable.profileFragmentOnUser(this, it) } }
  )

  /**
   * Passes the whole User object rather than its id, and is likewise ignored while user is null.
   */
  private fun getSettingsRowParams(): ItemListController.SimpleRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_settings),
    null,
    null,
    onRowClick = { user?.let { navigable.profileFragmentOnEditUser(this, it) } }
  )

  /**
   * The safe calls skip the name or image if either view is not found in the layout.
   */
  private fun setUser(user: User): Unit {
    view!!.findViewById<TextView>(R.id.tvName)?.text = user.name
    view!!.findViewById<ImageView>(R.id.ivImage)?.setImageUrl(user.pictureUrl)
  }

  // Long press on the "About" row opens the developer options
  private fun setupDebug() {
    // first is the row's view and may be null, in which case no long-press handler is set.
    listController.simpleRows.firstOrNull { it.second == aboutRowParams }?.let {
      it.first?.rootView?.setOnLongClickListener {
        navigable.profileFragmentOnDevOptions(this)

        // Returning true marks the long press as handled, so Android does not also deliver a
        // normal click and open About.
        true
      }
    }
  }

  /* endregion */

  /* region Privates */

  private lateinit var listController: ItemListController
  /**
   * Holds the last fetched user, shared by setupUI, the row click handlers and setUser.
   */
  private var user: User? = null

  /**
   * Kept as one field rather than built per call, so setupDebug can find its row by comparing
   * params.
   */
  private val aboutRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_about),
    null,
    null,
    onRowClick = { navigable.profileFragmentOnAbout(this) }
  )

  /**
   * Same instance for the fragment's lifetime; refreshBalance writes descriptionText into it and
   * locates its row by comparison.
   */
  private val balanceRowParams = ItemListController.SimpleRowParams(
    stringFromResId(R.string.profile_balance),
    R.drawable.ic_balance,
    null,
    onRowClick = { navigable.profileFragmentOnWallet(this) }
  )

  /* endregion */

  /* region Injects */

  private val userManager = Manager.get<IUserManager>()
  /**
   * Both services are taken from the Service registry when the fragment is constructed.
   */
  private val userService = Service.get<IUserService>()
  private val paymentService = Service.get<IPaymentService>()

  /* endregion */

  /* region Navigable */

  interface Navigable : INavigable {
    // Unlike the other callbacks, this one receives the full User instead of an id.
    fun profileFragmentOnEditUser(fragment: ProfileFragment, user: User): Unit
    fun profileFragmentOnUser(fragment: ProfileFragment, userId: String): Unit
    fun profileFragmentOnRegister(fragment: ProfileFragment): Unit
    fun profileFragmentDidLogOut(fragment: ProfileFragment): Unit
    fun profileFragmentOnLogin(fragment: ProfileFragment): Unit
    fun profileFragmentOnGroups(fragment: ProfileFragment): Unit
    fun profileFragmentOnInviteFriends(fragment: ProfileFragment): Unit
    fun profileFragmentOnHelp(fragment: ProfileFragment): Unit
    fun profileFragmentOnDevOptions(fragment: ProfileFragment): Unit
    fun profileFragmentOnAbout(fragment: ProfileFragment): Unit
    fun profileFragmentOnWallet(fragment: ProfileFragment): Unit
  }

  /* endregion */
}
