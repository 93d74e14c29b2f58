/*
 * Reports whether the user has a payments account. It trusts a cached true and otherwise asks the
 * payment service, caching the answer.
 */
package co.teltarex.co.utils

import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService

object PaymentUtils {
    fun hasPaymentAccountAsync(asyncHandleable: AsyncHandleable, onHasPayment: (hasPayment: Boolean) -> Unit) {
        val paymentService = Service.get<IPaymentService>()
        val userManager = Manager.get<IUserManager>()

        val hasPaymentCached = userManager.userHasPaymentAccount

        // Only a cached true skips the request. A cached false or null always fetches again.
        if (hasPaymentCached == true) {
            onHasPayment(true)
        } else {
            // The request runs between startAsync and finishAsync of the handler, and its callback
            // is wrapped by safeResponse.
            asyncHandleable.startAsync {
                paymentService.getPaymentsAccount(
                    asyncHandleable.safeResponse { paymentsAccount: PaymentsAccount? ->
                        asyncHandleable.finishAsync()
                        // A null account counts as no account. The result is cached, so a true
                        // here lets later calls skip the request.
                        val hasPayment = paymentsAccount != null
                        userManager.userHasPaymentAccount = hasPayment
                        onHasPayment(hasPayment)
                    }
                )
            }
        }
    }
}
