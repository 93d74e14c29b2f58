/*
 * Callback contract through which EditOnlinePaymentFlowController reports to its owner: a cancel
 * on backing out, or a finish with the payment.
 */
package co.teltarex.co.flowController.payments

import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.OnlinePayment

interface EditOnlinePaymentFlowControllerNavigable : INavigable {
    fun editOnlinePaymentFlowControllerDidCancel(editOnlinePaymentFlowController: EditOnlinePaymentFlowController)
    fun editOnlinePaymentFlowControllerDidFinish(editOnlinePaymentFlowController: EditOnlinePaymentFlowController, onlinePayment: OnlinePayment)
}
