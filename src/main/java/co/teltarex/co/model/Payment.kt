/*
 * Declares a sealed root type whose subclasses must all be parcelable.
 */
package co.teltarex.co.model

import android.os.Parcelable

sealed class Payment : Parcelable
