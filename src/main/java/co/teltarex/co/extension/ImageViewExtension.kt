package co.teltarex.co.extension

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import co.teltarex.co.App
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager

/**
 * A null or empty url clears the image.
 */
fun ImageView.setImageUrl(url: String?) {
    App.instance.picasso!!.load(url?.ifEmpty { null }).into(this)
}

/**
 * Shows the photo stored under cacheKey by the file cache.
 */
fun ImageView.setCachedImage(cacheKey: String) {
    setImageBitmap(BitmapFactory.decodeFile(Manager.get<IFileCacheManager>().getFullPath(cacheKey)))
}

/**
 * A cache key of a photo taken here, or else a url, which shows a spinner while it loads.
 */
fun ImageView.setCachedOrURLImage(cacheKeyOrUrl: String, showProgressBar: Boolean = true) {
    if (Manager.get<IFileCacheManager>().exists(cacheKeyOrUrl)) {
        setCachedImage(cacheKeyOrUrl)
    } else {
        App.instance.picasso!!.load(cacheKeyOrUrl.ifEmpty { null }).apply {
            if (showProgressBar) placeholder(CircularProgressDrawable(context).apply { setStyle(CircularProgressDrawable.DEFAULT); start() })
        }.into(this)
    }
}

fun ImageView.colorify(color: Int) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}
