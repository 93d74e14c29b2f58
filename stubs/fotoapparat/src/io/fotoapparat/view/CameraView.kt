// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Where the preview shows: Fotoapparat fills it with the open lens's colour. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
