/*
 * Holds one review: its author, text, date, rating, an optional offer, and follow state and
 * location that can change.
 */
package co.teltarex.co.model

import co.teltarex.co.model.interfaces.IHasId
import com.google.gson.annotations.SerializedName

/**
 * Gson fills userNickName from the JSON key userNickname; isFollowed and location are var with
 * defaults of false and null, so they can be set after construction.
 */
data class Review(override val id: String,
                  val userId: String,
                  val userName: String,
                  @SerializedName(value = "userNickname")
                  val userNickName: String,
                  val userPictureUrl: String, val text: String,
                  val date: String,
                  val rating: Int,
                  val offer: Offer?,
                  var isFollowed: Boolean = false,
                  var location: Location? = null) : IHasId
