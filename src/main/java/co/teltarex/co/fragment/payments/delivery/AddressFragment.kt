/*
 * Shows the address form step of the payments flow and saves the entered address through the
 * payment service. On setup it hides the built-in title row, pushes the title into the toolbar and
 * hands itself to the navigable. createAddress and editAddress both wrap the request in
 * startAsync. Each reports the address the service returns through addressFragmentDidFinish after
 * calling finishAsync.
 */
package co.teltarex.co.fragment.payments.delivery

import android.os.Handler
import android.widget.RelativeLayout
import co.teltarex.co.R
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.ContentFragment
import co.teltarex.co.model.Address
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.ActionBarParams

class AddressFragment : ContentFragment<AddressFragment.Navigable, Unit>() {

    override val actionBarParams = ActionBarParams()
    /**
     * The getter only returns super.title. The setter posts the toolbar update to the current
     * thread's looper, so it runs after the current call returns rather than during it.
     */
    override var title: String
        get() = super.title
        set(value) {
            Handler().post {
                actionBarParams.centerText = ActionBarParams.Text(value)
                baseActivity.updateToolbar(actionBarParams)
            }
        }

    private val paymentService = Service[IPaymentService::class.java]

    override fun setupUI() {
        super.setupUI()

        // The self-assignment runs the setter above, so the inherited title reaches the toolbar.
        title = title
        requireView().findViewById<RelativeLayout>(R.id.vTitle).visibleOrGone(false)

        // This runs after the title and layout changes, so the navigable receives a fragment that
        // is already set up.
        navigable.addressFragmentOnSetup(this)
    }

    fun createAddress(address: Address) {
        startAsync {
            paymentService.createAddress(address, safeResponse { paymentAddress ->
                finishAsync()
                navigable.addressFragmentDidFinish(this, paymentAddress)
            })
        }
    }

    fun editAddress(address: Address) {
        startAsync {
            paymentService.updateAddress(address, safeResponse { paymentAddress ->
                finishAsync()
                navigable.addressFragmentDidFinish(this, paymentAddress)
            })
        }
    }

    /**
     * The host screen implements these callbacks. One signals that setup is done; the other
     * receives the saved address returned by the service.
     */
    interface Navigable : INavigable {
        fun addressFragmentOnSetup(addressFragment: AddressFragment)
        fun addressFragmentDidFinish(addressFragment: AddressFragment, address: Address)
    }

}
