package co.teltarex.co.sell

import android.app.Activity
import android.view.View
import android.widget.EditText
import co.teltarex.co.*
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person

/** The visible text fields of [a], top to bottom. */
fun edits(a: Activity): List<EditText> = a.window.decorView.all().filterIsInstance<EditText>().filter { it.isShown }.toList()

/** A fresh user, signed in, who listed [title] through the stand-in; the app launched, the item id and the user. */
fun launchWithItem(title: String): Triple<Activity, String, Person> {
    val me = person("Sam")
    val id = me.item(title, price = 20.0, cond = 3)
    return Triple(launchAs(me), id, me)
}

/** Trades tab, Selling, Items: opens the menu of my listing [title]. */
fun Activity.sellingMenu(title: String) {
    click("Trades"); click("Selling")
    sellingRow(title)!!.findViewById<View>(R.id.vHeader).findViewById<View>(R.id.btnHeaderEdit).performClick(); idleFor()
}

/** The row of my listing [title] on the Trades tab's list of my items, if shown. */
fun Activity.sellingRow(title: String) = window.decorView.all().firstOrNull {
    it.parent is androidx.recyclerview.widget.RecyclerView && it.findViewById<View>(R.id.vItemStats) != null && it.withText(title) != null
}
