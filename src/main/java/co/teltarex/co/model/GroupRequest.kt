/*
 * Parcelable record of one request, with its text, creating user and creation string.
 */
package co.teltarex.co.model

import android.os.Parcelable
import co.teltarex.co.model.interfaces.IHasId
import kotlinx.android.parcel.Parcelize

/**
 * All fields except resolved are fixed at construction; resolved can be changed in place.
 */
@Parcelize
data class GroupRequest(override val id: String,
                        var resolved: Boolean,
                        val text: String,
                        val creator: User,
                        val created: String) : Parcelable, IHasId
