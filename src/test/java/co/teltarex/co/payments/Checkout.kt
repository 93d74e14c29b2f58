package co.teltarex.co.payments

import android.app.Activity
import android.view.View
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.idleFor

/** Buy now's steps for a buyer with no payments account: the account of [first] [last], post to a found address, a new card. */
fun Activity.checkoutNewCard(first: String, last: String) {
    fill("First name", first)
    fill("Last name", last)
    fill("DD / MM / YYYY", "01022000")
    click("Save")
    click("The seller posts the item to your address.")
    click("Continue")
    pickAddress("WC1E 6BT", "Gower Street, London")
    fill("Name of the recipient", "$first $last")
    click("Use this address")
    input(R.id.vCardNumber, "4970101122334455")
    input(R.id.vCardName, "$first $last")
    input(R.id.vExpiry, "1230")
    input(R.id.vCvc, "123")
    findViewById<View>(R.id.btnAddCard).performClick(); idleFor()
    RecordingWebView.answer()
}

/** Presses Buy now and answers the card check's page as the browser would. */
fun Activity.buyNow() { click("Buy now"); RecordingWebView.last?.let { RecordingWebView.answer() } }
