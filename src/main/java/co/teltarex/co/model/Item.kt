/*
 * Holds one item record that is filled from JSON through Gson's SerializedName mappings and can be
 * passed between Android components as Parcelable or Serializable. Several values are computed
 * each time they are read rather than stored. These are the combined sold state, ownership against
 * the logged-in user, share texts, the first image and thumbnail, and a delivery label. The nested
 * types turn API strings and integer codes into enums.
 */
package co.teltarex.co.model

import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toEnum
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.interfaces.IHasApiCode
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName
import co.teltarex.co.model.interfaces.IShareable
import co.teltarex.co.utils.TextUtils
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * [id] - unique item identifier
 * [isSold] - true if item is sold, marked as sold or traded
 * [isMine] - true if item is published by currently logged-in user
 * [images] - list of image URLs
 * [thumbnails] - list of image thumbnails
 * [name] - name of the item
 * [price] - item price
 * [description] - item description
 * [user] - item owner
 * [shareUrl] - item share URL
 * [categoryTree] - the item's categories
 * [conditionTypeName] - condition description of the item
 */
@Parcelize
data class Item(
        override var id: String = "",
        val images: List<String> = emptyList(),
        val thumbnails: List<String> = emptyList(),
        val isNew: Boolean = false,
        val isHot: Boolean = false,
        var isFree: Boolean = false,
        var isFavourite: Boolean = false,
        @SerializedName("isSold")
        private var _isSold: Boolean = false,
        @SerializedName("isMarkedAsSold")
        private var _isMarkedAsSold: Boolean = false,
        @SerializedName("isTraded")
        private var _isTraded: Boolean = false,

        val user: User? = null,

        var name: String = "",
        var description: String? = null,
        val distance: Double = 0.0,
        var location: Location? = null,
        var price: Double? = null,
        var conditionType: Int = 0,
        var minimumCashOffer: Float = 0f,
        val shortToken: String = "",
        var newCategory: Category = Category(),
        val conditionTypeName: String = "",
        val created: String = "",
        val traded: String? = "",
        val userId: String = "",
        val activeOffersCount: Int = 0,
        val offersReceived: Int = 0,
        var favouritesCount: Int = 0,
        val includedInOffer: Boolean = false,
        val canMakeOffer: Boolean = false,
        val offer: Offer? = null,
        val categoryTree: List<Category> = emptyList(),
        val groups: ArrayList<Group>? = null,
        val deleted: Boolean = false,
        val displaysCount: Int = 0,
        val offerWidget: OfferWidget? = null,
        val memberCount: Int? = null,

        var purchaseMethodAcceptOffers: Boolean = false,
        var purchaseMethodBuyNow: Boolean = false,
        var paymentMethodOnline: Boolean = false,
        var paymentMethodCash: Boolean = false,
        var deliveryMethodPostage: Boolean = false,
        var deliveryMethodPostageCost: Double? = null,
        var deliveryMethodMeetInPerson: Boolean = false
) : IHasId, IShareable, Serializable, Parcelable {
    // Reads true when any of the three serialized flags is set. Setting it writes the same value
    // to all three, so assigning false clears an item that had only _isTraded true, and the getter
    // then returns false.
    var isSold: Boolean
        get() = _isSold || _isMarkedAsSold || _isTraded
        set(value) {
            _isSold = value
            _isMarkedAsSold = value
            _isTraded = value
        }

    val isMine: Boolean
        get() {
            // Prefers the nested user's id and falls back to the flat userId field only when user
            // is null. The result is compared with the id held by IUserManager on every read.
            val authorId = user?.userId ?: userId
            return authorId == Manager.get(IUserManager::class.java).userId
        }

    // Built from shortToken on every access, so shareText below always embeds the current token.
    override val shareUrl: String
        get() = App.API.getShareItemUrl(shortToken)

    override val shareText: String
        get() = R.string.share_text_item.stringFromResId(name, shareUrl)

    override val emailSubject: String
        get() = R.string.share_text_email_subject.stringFromResId(name)

    // Gives an empty string instead of null when images is empty; thumbnail1Url follows the same
    // rule.
    val image1Url: String
        get() = images.getOrNull(0).orEmpty()
    val thumbnail1Url: String
        get() = thumbnails.getOrNull(0).orEmpty()
    // Branch order matters here: the combined case must come before the single postage check, or
    // items offering both would show only the postage label. A missing postage cost is shown as
    // 0.0. For example, postage true, meet-in-person false and cost null call spannablePrice(0.0,
    // the delivery string, true).
    val deliveryDescription: Spannable
        get() = when {
            deliveryMethodPostage && deliveryMethodMeetInPerson -> TextUtils.spannablePrice(deliveryMethodPostageCost ?: 0.0,
                    R.string.item_detail_payments_row_delivery_both, true)
            deliveryMethodPostage -> TextUtils.spannablePrice(deliveryMethodPostageCost ?: 0.0, R.string.item_detail_payments_row_delivery_delivery, true)
            deliveryMethodMeetInPerson -> SpannableString(R.string.item_detail_payments_row_delivery_collection.stringFromResId())
            else -> SpannableString("-")
        }

    @Parcelize
    data class OfferWidget(@SerializedName("type")
                           private val typeStr: String = "",
                           @SerializedName("state")
                           private val stateStr: String = "",
                           val totalOffersCount: Int = 0,
                           val offers: Array<Offer> = emptyArray()) : Parcelable {
        /**
         * Both type and state force-unwrap the toEnum result, so a typeStr or stateStr that
         * matches no constant throws when read.
         */
        val type
            get() = typeStr.toEnum(Offer.Type::class)!!
        val state
            get() = stateStr.toEnum(Offer.WidgetState::class)!!
    }

    // Each constant supplies its own apiCode and display name.
    enum class ConditionType : IHasName, IHasApiCode {
        NEW {
            // API codes are not contiguous: 2 is unused, so an ordinal cannot stand in for
            // apiCode. FOR_PARTS has ordinal 3 but code 4.
            override val apiCode = 0
            // The string is resolved once, when the enum is first initialized, so later locale
            // changes are not picked up.
            override val named = R.string.item_condition_type_new.stringFromResId()
        },
        REFURBISHED {
            override val apiCode = 1
            override val named = R.string.item_condition_type_refurbished.stringFromResId()
        },
        USED {
            override val apiCode = 3
            override val named = R.string.item_condition_type_used.stringFromResId()
        },
        FOR_PARTS {
            override val apiCode = 4
            override val named = R.string.item_condition_type_for_parts.stringFromResId()
        };

        companion object {
            /**
             * Scans values in declaration order and uses first, which throws
             * NoSuchElementException for an unmatched code such as 2.
             */
            fun fromApiCode(apiCode: Int) = ConditionType.values().first { apiCode == it.apiCode }
        }
    }

    // Shared length limits for text fields, available without an Item instance.
    companion object {
        const val descriptionMaxLength = 500
        const val titleMaxLength = 70
    }
}
