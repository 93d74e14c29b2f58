/*
 * Extension functions on Dialogs.AddItem that each open a bottom sheet for editing one field of an
 * item: title, category, condition, price, delivery, description, purchase type and payment. Each
 * builds its editor view, loads the current values into it and adds it to the sheet's vContent
 * container. Every function but the last reports the edited value through its callback and closes
 * the dialog itself. createUpdatePaymentType instead returns the Dialog from createBottom. It
 * wires results through an AddItemPaymentViewDelegate and never dismisses the dialog itself.
 */
package co.teltarex.co.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import co.teltarex.co.R
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Category
import co.teltarex.co.model.Item
import co.teltarex.co.view.ChooseCategoryView
import co.teltarex.co.view.ChooseConditionView
import co.teltarex.co.view.TextInputConfirmView
import co.teltarex.co.view.addItem.AddItemDeliveryView
import co.teltarex.co.view.addItem.AddItemPaymentView
import co.teltarex.co.view.addItem.AddItemPaymentViewDelegate
import co.teltarex.co.view.addItem.AddItemPriceView
import co.teltarex.co.view.addItem.AddItemPurchaseView

fun Dialogs.AddItem.updateTitle(
    context: Context,
    title: String,
    onDone: (String) -> Unit
) {
    Dialogs.showBottomInput(
        context,
        title = stringFromResId(R.string.add_item_preview_title_title),
        multiline = false
    ) { dialog, inputView: TextInputConfirmView ->
        inputView.setInput(title, hint = stringFromResId(R.string.add_item_title_hint))
        // The title is kept to a single line of at most 70 characters.
        inputView.setMaxLength(70)
        inputView.setConfirm(stringFromResId(R.string.done)) {
            // Here the dialog is dismissed before onDone runs, the reverse of most of the other
            // editors below.
            dialog.dismiss()
            onDone(it)
        }
    }
}

fun Dialogs.AddItem.updateCategory(
    context: Context,
    category: Category,
    onUpdated: (Category) -> Unit
) {
    // The chooser is wrapped in a ScrollView so a long category tree can scroll inside the sheet.
    Dialogs.showBottom(context, stringFromResId(R.string.change_category_dialog_title), null, 0.6) { dialog, view ->
        val scrollView = ScrollView(context)
        val chooseCategoryView = ChooseCategoryView(context)
        chooseCategoryView.setCategory(category)
        // onUpdated fires on every pick, but the sheet only closes when the chosen category has
        // null or empty subcategories. Picking a parent keeps the sheet open so the user can go
        // deeper while the caller still sees each step.
        chooseCategoryView.onChoose = {
            onUpdated(it)

            if (it.categories.isNullOrEmpty()) {
                // The dismissal is posted to the current thread's looper with a 200 ms delay, so
                // the final pick stays visible briefly before the sheet closes.
                Handler().postDelayed({ dialog.dismiss()}, 200)
            }
        }

        scrollView.addView(chooseCategoryView)

        view.findViewById<FrameLayout>(R.id.vContent).addView(scrollView)
    }
}

fun Dialogs.AddItem.updateCondition(
    context: Context,
    condition: Item.ConditionType,
    onUpdated: (Item.ConditionType) -> Unit
) {
    Dialogs.showBottom(context, stringFromResId(R.string.dialog_pick_condition)) { dialog, view ->
        val conditionView = ChooseConditionView(context)

        val padding = dimensionInPxFromResId(R.dimen.margin_default)
        conditionView.setPadding(padding, 0, padding, getDp(40))
        conditionView.selected = condition
        conditionView.onSelectionChanged = {
            if (it != null) {
                onUpdated(it)
                // Dismissal is posted rather than called directly, so it runs only after the
                // current selection callback has returned.
                Handler().post {
                    dialog.dismiss()
                }
            }
        }

        view.findViewById<FrameLayout>(R.id.vContent).addView(conditionView)
    }
}

fun Dialogs.AddItem.updatePrice(
    context: Context,
    price: Double?,
    onDone: (Double) -> Unit
) {
    Dialogs.showBottom(context, stringFromResId(R.string.add_item_price_title)) { dialog, view ->
        val priceView = AddItemPriceView(context)

        // A price of exactly 0.0 is treated as free. For example, 0.0 sets isFree and leaves price
        // unset, while 12.5 or null is assigned to price as is.
        if (price == 0.0) {
            priceView.isFree = true
        } else {
            priceView.price = price
        }
        priceView.setConfirmText(stringFromResId(R.string.done))
        // onDone runs before the dialog is dismissed.
        priceView.onConfirm = {
            onDone(it)
            dialog.dismiss()
        }

        view.findViewById<FrameLayout>(R.id.vContent).addView(priceView)
    }

}

fun Dialogs.AddItem.updateDeliveryType(
    context: Context,
    postage: Boolean,
    deliveryPrice: Double?,
    collection: Boolean,
    onDone: (Boolean, Double?, Boolean) -> Unit
) {
    Dialogs.showBottom(context, stringFromResId(R.string.add_item_delivery_title)) { dialog, view ->
        val deliveryView = AddItemDeliveryView(context)

        deliveryView.postage = postage
        deliveryView.deliveryPrice = deliveryPrice
        deliveryView.collection = collection

        deliveryView.confirmTitle = stringFromResId(R.string.done)

        // Place the bottom bar below the list instead of pinning it to the parent's bottom
        val params = (deliveryView.findViewById<FrameLayout>(R.id.vBottomBarContainer).layoutParams as RelativeLayout.LayoutParams)
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.BELOW, R.id.vRecyclerAddItem)

        deliveryView.layoutParams = params

        // These lambda parameters shadow the function's arguments, so onDone receives the values
        // edited in the view, not the ones passed in.
        deliveryView.onConfirm = { postage, deliveryPrice, collection ->
            onDone(postage, deliveryPrice, collection)
            dialog.dismiss()
        }

        view.findViewById<FrameLayout>(R.id.vContent).addView(deliveryView)
    }
}

fun Dialogs.AddItem.addDescription(
    context: Context,
    description: String,
    onUpdated: (String) -> Unit
) {
    Dialogs.showBottomInput(context,
        stringFromResId(R.string.add_item_preview_title_description),
        multiline = true
    ) { dialog, inputView: TextInputConfirmView ->
        inputView.setInput(
            description,
            hint = stringFromResId(R.string.add_item_description_hint),
            textValidationAction = { true }
        )
        inputView.setMultiline(true)
        // Descriptions are multiline and capped at 500 characters, unlike the 70-character title.
        inputView.setMaxLength(500)
        inputView.setConfirm(stringFromResId(R.string.done)) {
            onUpdated(it)
            dialog.dismiss()
        }
    }
}

fun Dialogs.AddItem.updatePurchaseType(
    context: Context,
    acceptOffers: Boolean,
    buyNow: Boolean,
    onDone: (offers: Boolean, buyNow: Boolean) -> Unit) {
    Dialogs.showBottom(context, stringFromResId(R.string.add_item_purchase_header)) { dialog, view ->
        val purchaseView = AddItemPurchaseView(context)

        purchaseView.acceptOffers = acceptOffers
        purchaseView.buyNow = buyNow
        purchaseView.confirmTitle = stringFromResId(R.string.done)
        // The offers and buyNow values come from the view's current state at confirm time.
        purchaseView.onConfirm = { offers, buyNow ->
            onDone(offers, buyNow)
            dialog.dismiss()
        }

        view.findViewById<FrameLayout>(R.id.vContent).addView(purchaseView)
    }
}

fun Dialogs.AddItem.createUpdatePaymentType(
    context: Context,
    onlinePaymentAccepted: Boolean,
    cashPaymentAccepted: Boolean,
    delegate: AddItemPaymentViewDelegate
): Dialog {
    // No confirm callback is set here, so results reach the caller only through the delegate. The
    // caller owns the returned Dialog and must close it.
    return Dialogs.createBottom(context, stringFromResId(R.string.add_item_payment_header)) { _, view ->
        val paymentView = AddItemPaymentView(context)

        paymentView.delegate = delegate
        paymentView.onlinePaymentAccepted = onlinePaymentAccepted
        paymentView.cashPaymentAccepted = cashPaymentAccepted

        paymentView.confirmTitle = stringFromResId(R.string.done)

        view.findViewById<FrameLayout>(R.id.vContent).addView(paymentView)
    }
}
