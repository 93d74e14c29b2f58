/*
 * Base gallery adapter that shows one tile per ImageModel and loads its picture with Picasso,
 * turned by the model's stored rotation. loadImagesFromGallery reads the device's MediaStore
 * images on a background thread, newest first. It builds one model per row from its content URI
 * and orientation, then hands the list to addData on the UI thread. ImageModel uses a hand-written
 * Parcelable layout, so writeToParcel and createFromParcel must keep the same field order.
 */
package co.teltarex.co.adapter

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import co.teltarex.co.App
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews.GalleryImageTile
import co.teltarex.co.model.interfaces.IHasId

/**
 * mContext serves both the content resolver query here and subclasses that need a Context.
 */
abstract class GalleryListAdapter(protected val mContext: Context): BaseRecyclerAdapter<GalleryListAdapter.ImageModel, GalleryImageTile>(GalleryImageTile::class, {_,_,_ ->}) {

    override fun setRowData(
            viewHolder: BaseRecyclerAdapter.BaseViewHolder<out GalleryImageTile>,
            model: ImageModel,
            position: Int
    ) {
        super.setRowData(viewHolder, model, position)
        // A null rotation is drawn as 0 degrees. fit and centerCrop make the picture fill the
        // tile's ImageView.
        App.instance.picasso!!.load(model.uri).rotate(model.rotation?: 0f).fit().centerCrop().into(viewHolder.views.ivMain)
    }

    fun loadImagesFromGallery(activity: BaseActivity<*, *>) {
        // The query and the cursor walk run off the main thread. Adapter data is changed only
        // inside runOnUiThread.
        AsyncTask.execute {
            val cursor = mContext.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.ORIENTATION
                    ),
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")!!

            val images: MutableList<ImageModel> = mutableListOf()
            try {

                var image_id: Int
                var rotation: Float?

                cursor.moveToFirst()
                for (i in 0 until cursor.count) {
                    cursor.moveToPosition(i)
                    image_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    // The row id is appended to the collection URI, and the URI string then serves
                    // as the model id, giving one id per image row.
                    val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_id.toString())
                    // If the orientation can't be read, that image is still kept, with a null
                    // rotation.
                    rotation = try {
                        val orientation: Int = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION))
                        orientation.toFloat()
                    } catch (e: Exception) {
                        Log.e(this@GalleryListAdapter::class.simpleName, e.toString())
                        null
                    }
                    images.add(ImageModel(uri.toString(), uri, rotation))
                }
            } catch(e:Exception) {
                Log.e(this@GalleryListAdapter::class.simpleName, e.toString())
            }
            cursor.close()

            activity.runOnUiThread {
                addData(images, false)
            }
        }
    }

    data class ImageModel(
            override val id: String,
            val uri: Uri,
            var rotation: Float? = null
    ): Parcelable, IHasId {

        /**
         * The layout is id, then uri, then a 1/0 flag with the float only when the flag is 1. So
         * 90f writes 1, 90.0 and null writes only 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeParcelable(uri, flags)
            if (rotation != null) {
                parcel.writeInt(1)
                parcel.writeFloat(rotation!!)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator: Parcelable.Creator<ImageModel> {
            override fun createFromParcel(parcel: Parcel): ImageModel {
                return ImageModel(
                        parcel.readString()!!,
                        parcel.readParcelable(ImageModel::class.java.classLoader)!!,
                        if (parcel.readInt() != 0) parcel.readFloat() else null
                )
            }

            override fun newArray(size: Int): Array<ImageModel?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * Android's Parcelable mechanism finds the creator through this static CREATOR field.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ImageModel> = Creator()
        }
    }
}
