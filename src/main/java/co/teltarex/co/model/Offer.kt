/*
 * Models a trade offer that Gson parses from JSON and that is passed between Android components as
 * a Parcelable. Roles are worked out from whichever of seller, buyer and item owner are set,
 * checking each one's isMe flag in a fixed order. The raw offerState string becomes a State, and
 * each State or WidgetState reduces to one of four AbsoluteState values for coarse grouping.
 */
package co.teltarex.co.model

import android.os.Parcelable

import co.teltarex.co.extension.toEnum
import co.teltarex.co.model.interfaces.IHasId

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Offer(

        @SerializedName("id") private val _id: String? = null,
        val created: String = "",
        val cash: Double = 0.0,
        val total: Double = 0.0,
        var isReviewed: Boolean = false,
        var seller: User? = null,
        var buyer: User? = null,
        @SerializedName(value = "item", alternate = ["toItem"]) var item: Item = Item(),
        val items: List<Item>? = null,
        val offerCount: Int = 0,
        val paidAt: String? = null,
        val lastPaymentFailed: Boolean = false,
        val dispatchedAt: String? = null,
        val deliveredAt: String? = null,
        val refundedAt: String? = null,
        val disputedAt: String? = null,
        val disputedBy: String? = null,
        val isDisputable: Boolean = false,
        val deliveryAddress: Address? = null,
        @SerializedName("offerState") var apiState: String? = null)
    : IHasId, Parcelable {

    /**
     * Falls back to the item's id when the JSON carried no id, so an offer built only around an
     * item still has an identity.
     */
    override val id get() = _id ?: this.item.id

    /**
     * These are the fine-grained lifecycle states. All seven Accepted variants share
     * AbsoluteState.Accepted, so grouping by absolute treats refunded, dispatched and collected
     * offers alike.
     */
    enum class State : IAbsoluteState {
        New {
            override val absolute = AbsoluteState.Active
        },
        Declined {
            override val absolute = AbsoluteState.Declined
        },
        Accepted {
            override val absolute = AbsoluteState.Accepted
        },
        AcceptedRefunded {
            override val absolute = AbsoluteState.Accepted
        },
        AcceptedDeliveryPost {
            override val absolute = AbsoluteState.Accepted
        },
        AcceptedDeliveryPostDispatched {
            override val absolute = AbsoluteState.Accepted
        },
        AcceptedDeliveryPostDelivered {
            override val absolute = AbsoluteState.Accepted
        },
        AcceptedDeliveryCollection {
            override val absolute = AbsoluteState.Accepted
        },
        AcceptedDeliveryCollectionCollected {
            override val absolute = AbsoluteState.Accepted
        },
        Completed {
            override val absolute = AbsoluteState.Completed
        }
    }

    enum class AbsoluteState { Active, Accepted, Declined, Completed }

    enum class Type { BUYING, SELLING }

    /**
     * A three-value status whose PENDING maps to Active, as State.New does.
     */
    enum class WidgetState : IAbsoluteState {
        ACCEPTED {
            override val absolute: AbsoluteState
                get() = AbsoluteState.Accepted
        },
        DECLINED {
            override val absolute: AbsoluteState
                get() = AbsoluteState.Declined
        },
        PENDING {
            override val absolute: AbsoluteState
                get() = AbsoluteState.Active
        }
    }

    interface IAbsoluteState {
        val absolute: AbsoluteState
    }

    /**
     * Returns the first party that isn't the current user, checking seller, then buyer, then item
     * owner. It is null when each one that is set is me, or when none is set.
     */
    val otherUser: User?
        get() {
            if (seller != null && !seller!!.isMe) return seller
            return if (buyer != null && !buyer!!.isMe) buyer else if (item.user != null && !item.user!!.isMe) item.user else null

        }

    /**
     * A present seller decides: buying means the seller isn't me. Otherwise a present buyer must
     * be me, or else the item owner must exist and not be me.
     */
    val amIBuying: Boolean
        get() = if (seller != null) !seller!!.isMe else if (buyer != null) buyer!!.isMe else item.user != null && !item.user!!.isMe


    val type: Type
        get() = if (seller != null && seller!!.isMe) {
            Type.SELLING
        } else if (buyer != null && buyer!!.isMe) {
            Type.BUYING
        } else {
            if (item.isMine) Type.SELLING else Type.BUYING
        }

    /**
     * Null when the API sent no offerState; otherwise the string is converted by toEnum into a
     * State.
     */
    val state: State?
        get() = if (apiState != null) apiState!!.toEnum(State::class) else null
}
