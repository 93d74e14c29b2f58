/*
 * Binds an item to the shared card and lets its heart icon toggle the item's favourite status
 * through the item service. A tap flips the icon at once. If the request succeeds, the change is
 * committed to the model, onFavouriteChanged is told, and a broadcast goes out from the current
 * activity. If it fails, the icon is flipped back.
 */
package co.teltarex.co.view.entities.box

import android.content.Intent
import android.view.View
import co.teltarex.co.App
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.utils.ItemUtils

class ItemEntityBox(view: View) : EntityBox<Item>(view) {

        // Favouritable
    private var favouritable: (() -> Boolean)? = null
    /**
     * This must be set before a tap that happens while an activity with a last fragment is
     * current, because the click handler unwraps it with !!.
     */
    fun setIsFavouritable(isFavouritable: () -> Boolean) { favouritable = isFavouritable }

    // onFavouriteChanged
    var onFavouriteChanged: ((Boolean) -> Unit)? = null

    override fun set(model: Item) {
        // Image
        image.setImageUrl(model.thumbnail1Url)

        // Middle
        leftDescription.text = model.newCategory.name
        // Free items show their formatted price in upper case, and other items keep the
        // formatter's casing.
        rightDescription.text = if (model.isFree) ItemUtils.formatPrice(model).toUpperCase() else ItemUtils.formatPrice(model)
        rightDescription.setTextColor(ItemUtils.getPriceColor(model))

        // Bottom
        name.text = model.name

        // Favorite
        favoriteButton.isSelected = model.isFavourite
        favoriteButton.setOnClickListener {
            val activity = App.currentActivity.get() as BaseActivity?
            if (activity != null && activity.lastFragment != null && !favouritable!!.invoke()) return@setOnClickListener
            // The icon flips before the request is sent. model.isFavourite still holds the old
            // value here, so the request asks for its inverse.
            favoriteButton.isSelected = !favoriteButton.isSelected
            Service.get(IItemService::class.java).setFavourite(!model.isFavourite, model.id,
                    Response({
                        // The model changes only after a successful reply, so it matches what the
                        // server accepted.
                        model.isFavourite = !model.isFavourite
                        onFavouriteChanged?.invoke(model.isFavourite)
                        // Broadcast
                        val activity = App.currentActivity.get() as BaseActivity?
                        if (activity != null) {
                            // The broadcast carries the item id and the new favourite state under
                            // the keys itemId and favourite.
                            val intent = Intent()
                            intent.action = "co.teltarex.co.broadcasts.FavoriteBroadcastReceiver"
                            intent.putExtra("itemId", model.id)
                            intent.putExtra("favourite", model.isFavourite)
                            activity.sendBroadcast(intent)
                        }
                    }, {
                        // On failure the icon is toggled back, undoing the flip made before the
                        // request.
                        favoriteButton.isSelected = !favoriteButton.isSelected
                    }))
        }
    }
}
