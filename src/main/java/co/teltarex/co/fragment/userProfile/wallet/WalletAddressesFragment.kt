/*
 * Shows the user's wallet addresses as a list split into a default section and an "other" section.
 * The footer button and the empty-state button both ask the Navigable host to add an address. Each
 * row gets an edit callback and a menu: make-default (offered only for non-default addresses),
 * edit and delete. Make-default and delete call paymentService inside startAsync and update the
 * local list only in the success callback, after finishAsync.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.view.ViewGroup
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseSupportView
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.base.ModelAdapterViews.ButtonLeftFooter
import co.teltarex.co.adapter.base.ModelAdapterViews.EntityRowAddress
import co.teltarex.co.model.Address
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.dialogs.Dialogs
import kotlin.reflect.KClass

class WalletAddressesFragment : DefaultableListFragment<Address, EntityRowAddress, WalletAddressesFragment.Navigable, Unit>(), IPage {

  /**
   * One service instance, obtained when the fragment is constructed, serves loading, make-default
   * and delete.
   */
  private val paymentService: IPaymentService = Service.get(IPaymentService::class.java)

  override val pageParams: PageParams = PageParams(this, R.string.wallet_addresses_header.stringFromResId(), "")

  override val viewClass: KClass<EntityRowAddress> = EntityRowAddress::class

  override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
      R.string.wallet_addresses_empty_header.stringFromResId(),
      R.string.wallet_addresses_empty_description.stringFromResId(),
      R.string.wallet_addresses_empty_button.stringFromResId(),
      { addAddress() })

  override val headerDefault: String = R.string.wallet_addresses_default.stringFromResId()

  override val headerOthers: String = R.string.wallet_addresses_other.stringFromResId()

  override var footer: BaseSupportView<ModelAdapterViews>? = BaseSupportView.createFooter(ButtonLeftFooter::class) { vh ->
    vh.views.btnFooter.text = R.string.wallet_addresses_footer.stringFromResId()
    vh.views.btnFooter.setOnClickListener { addAddress() }
  }

  /**
   * skip and limit are not passed on, so the whole address list is requested in one call, whatever
   * page is asked for.
   */
  override fun getRemoteDefaultableData(skip: Int, limit: Int, response: Response<in List<Address>>) {
    paymentService.getAddresses(response)
  }

  /**
   * Tapping the editable entity and choosing Edit in the menu both lead to the same host callback.
   */
  override fun setDefaultRowData(views: EntityRowAddress, model: Address) {
    views.entity.setEditable(model) { address ->
      navigable.walletAddressesFragmentOnEditAddress(this, address, dataCount)
    }
    views.entity.setMenu { showMenu(model) }
    // Forcing WRAP_CONTENT lets the row grow to fit its address text.
    val params = views.entity.view.layoutParams
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    views.entity.view.layoutParams = params
  }

  private fun addAddress() {
    // dataCount passes the host how many addresses are currently loaded.
    navigable.walletAddressesFragmentOnAddAddress(this, dataCount)
  }

  private fun showMenu(address: Address) {
    val defaultMenu = NamedFun(R.string.wallet_addresses_menu_make_default.stringFromResId(), { makeDefaultAddress(address) })
    val editMenu = NamedFun(R.string.wallet_addresses_menu_edit.stringFromResId(), { editAddress(address) })
    val deleteMenu = NamedFun(R.string.wallet_addresses_menu_delete.stringFromResId(), true, { deleteAddress(address) })
    val menus = ArrayList<NamedFun>()
    // A default address gets a two-item menu (Edit, Delete); any other address gets three, with
    // Make default first.
    if (!address.isDefault) menus.add(defaultMenu)
    menus.add(editMenu)
    menus.add(deleteMenu)

    Dialogs.showListMenu(requireContext(), menus)
  }

  private fun makeDefaultAddress(address: Address) {
    startAsync {
      // makeDefaultModel runs only from this success callback, so the list changes only once the
      // server call has answered.
      paymentService.makeDefaultAddress(address.id, safeResponse {
        finishAsync()
        makeDefaultModel(address)
      })
    }
  }

  private fun editAddress(address: Address) {
    navigable.walletAddressesFragmentOnEditAddress(this, address, dataCount)
  }

  private fun deleteAddress(address: Address) {
    Dialogs.show(requireContext(),
        R.string.wallet_addresses_delete_alert_header.stringFromResId(),
        R.string.wallet_addresses_delete_alert_description.stringFromResId(),
        NamedFun(R.string.cancel.stringFromResId(), { }),
        NamedFun(R.string.wallet_addresses_delete_alert_confirm.stringFromResId(), {
          // The delete request starts only when the confirm item is chosen; Cancel just closes the
          // dialog.
          startAsync {
            paymentService.deleteAddress(address.id, safeResponse {
              finishAsync()
              // deleteModel removes the address locally once the server reports success, with no
              // reload.
              deleteModel(address)
            })
          }
        }))
  }

  /**
   * The host activity implements this interface to open the add and edit screens.
   */
  interface Navigable : INavigable {

    fun walletAddressesFragmentOnAddAddress(walletAddressesFragment: WalletAddressesFragment, addressesCount: Number)

    fun walletAddressesFragmentOnEditAddress(walletAddressesFragment: WalletAddressesFragment, address: Address, addressesCount: Int)
  }
}
