/*
 * Models one user notification as it arrives in JSON, which Gson fills through the
 * `@SerializedName` mapping, and turns its raw integer kind into display data. The
 * `notificationType` getter matches that integer against `Type.apiIndex`, and the `description`
 * and `entityImageUrl` getters build on the result and on whichever entity objects are attached.
 * They are recomputed on every read, since nothing is cached. `Type` ties each kind to a wire key,
 * a wire index and a `NavigationTarget`, `Setting` holds labelled preference entries, and the
 * companion object keeps fixed key strings.
 */
package co.teltarex.co.model

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Notification.NavigationTarget.*
import co.teltarex.co.model.interfaces.IHasDescription
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName
import co.teltarex.co.utils.ItemUtils
import com.google.gson.annotations.SerializedName

/**
 * Every entity reference is nullable, and the getters below only ever read the first non-null one
 * they need. `isSeen` is the only mutable field, so a seen flag can change without building a new
 * object. The raw type integer stays private and is read only through `notificationType`.
 */
class Notification(
    override val id: String,
    val senderId: String,
    val senderName: String,
    val senderImageUrl: String,
    var isSeen: Boolean,
    val groupEntity: Group?,
    val itemEntity: Item?,
    val userEntity: User?,
    val offerEntity: Offer?,
    val cardEntity: CardEntity?,
    val creditExpiring: Double?,
    val created: String,
    @SerializedName("notificationType")
    private val notificationTypeInt: Int
) : IHasId {

    /**
     * Carries just an id and an alias, and the alias is the text placed into the
     * INACTIVE_CARD_REMOVED message.
     */
    @Suppress("SameParameterValue")
    data class CardEntity(
        override val id: String,
        val alias: String
    ) : IHasId

    /**
     * Scans every `Type` on each read and returns the first one whose `apiIndex` equals the raw
     * integer. The indices are all distinct, so at most one can match. A value with no match, such
     * as 17, 18 or anything above 44, yields UNKNOWN instead of null.
     */
    val notificationType: Type
        get() {
            Type.values().forEach {
                if (it.apiIndex == notificationTypeInt) return it
            }
            return Type.UNKNOWN
        }

    val description: String
        get() {
            // Takes the item name from the offer's item, not from `itemEntity`, and falls back to
            // a generic resource string when there is no offer.
            val itemName = offerEntity?.item?.name ?: stringFromResId(R.string.notification_item)
            val groupName = groupEntity?.name ?: stringFromResId(R.string.notification_group)
            // With no card attached the alias becomes empty, so the INACTIVE_CARD_REMOVED text is
            // formatted with nothing in its placeholder.
            val cardAlias = cardEntity?.alias ?: ""
            // The `when` has no else branch, so it must list every `Type`, and adding an enum
            // entry will not compile until a branch is added here. Only some branches pass an
            // argument, and that argument has to match the placeholders in the chosen string
            // resource.
            return when (notificationType) {
                Type.LIKED_YOUR_ITEM -> stringFromResId(R.string.notification_liked_your_item)
                Type.FOLLOWED_YOU -> stringFromResId(R.string.notification_followed_you)
                Type.FOLLOWED_USER_ADDED_ITEM -> stringFromResId(R.string.notification_followed_user_added_item)
                Type.REVIEWED_TRADE -> stringFromResId(R.string.notification_reviewed_trade)
                Type.MADE_OFFER -> stringFromResId(R.string.notification_made_offer, itemName)
                Type.DECLINED_OFFER -> stringFromResId(R.string.notification_declined_offer)
                Type.ACCEPTED_OFFER -> stringFromResId(R.string.notification_accepted_offer, itemName)
                Type.ACCEPTED_OFFER_PAYMENTS -> stringFromResId(R.string.notification_accepted_offer_payments, itemName)
                Type.PAYMENT_RECEIVED -> stringFromResId(R.string.notification_payment_received, itemName)
                Type.PAYMENT_FAILED -> stringFromResId(R.string.notification_payment_failed, itemName)
                Type.SELLER_INACTIVITY_FIRST -> stringFromResId(R.string.notification_seller_inactivity_first, itemName)
                Type.SELLER_INACTIVITY_SECOND -> stringFromResId(R.string.notification_seller_inactivity_second, itemName)
                Type.SELLER_INACTIVITY_REFUNDED_SELLER -> stringFromResId(
                    R.string.notification_seller_inactivity_refunded_seller,
                    itemName
                )
                Type.SELLER_INACTIVITY_REFUNDED_BUYER -> stringFromResId(
                    R.string.notification_seller_inactivity_refunded_buyer,
                    itemName
                )
                Type.BUYER_INACTIVITY_FIRST -> stringFromResId(R.string.notification_buyer_inactivity_first, itemName)
                Type.BUYER_INACTIVITY_SECOND -> stringFromResId(R.string.notification_buyer_inactivity_second, itemName)
                Type.BUYER_INACTIVITY_THIRD -> stringFromResId(R.string.notification_buyer_inactivity_third, itemName)
                Type.BUYER_INACTIVITY_FOURTH -> stringFromResId(R.string.notification_buyer_inactivity_fourth, itemName)
                Type.BUYER_INACTIVITY_RELEASED_SELLER -> stringFromResId(
                    R.string.notification_buyer_inactivity_released_seller,
                    itemName
                )
                Type.BUYER_INACTIVITY_RELEASED_BUYER -> stringFromResId(
                    R.string.notification_buyer_inactivity_released_buyer,
                    itemName
                )
                Type.OFFER_DISPUTED -> stringFromResId(R.string.notification_offer_disputed, itemName)
                Type.OFFER_DISPATCHED -> stringFromResId(R.string.notification_offer_dispatched, itemName)
                Type.OFFER_DELIVERED -> stringFromResId(R.string.notification_offer_delivered, itemName)
                Type.PAYOUT_SENT -> stringFromResId(R.string.notification_payout_sent)
                Type.KYC_REFUSED -> stringFromResId(R.string.notification_kyc_refused)
                Type.BUYER_COLLECTION_INACTIVITY_FIRST -> stringFromResId(R.string.notification_buyer_collection_inactivity_first)
                Type.PAYMENT_RECEIVED_COLLECTION_BUYER -> stringFromResId(
                    R.string.notification_payment_received_collection_buyer,
                    itemName
                )
                Type.PAYMENT_RECEIVED_COLLECTION_SELLER -> stringFromResId(
                    R.string.notification_payment_received_collection_seller,
                    itemName
                )
                Type.BUY_NOW_CASH_CONFIRMED_BUYER -> stringFromResId(R.string.notification_buy_now_cash_confirmed_buyer)
                Type.BUY_NOW_CASH_CONFIRMED_SELLER -> stringFromResId(R.string.notification_buy_now_cash_confirmed_seller)
                Type.INVITED_YOU_TO_GROUP -> stringFromResId(R.string.notification_invited_you_to_group, groupName)
                Type.POSTED_ITEM_IN_YOUR_GROUP -> stringFromResId(R.string.notification_posted_item_in_group, groupName)
                Type.ADDED_REQUEST_IN_YOUR_GROUP -> stringFromResId(R.string.notification_added_request_in_group, groupName)
                Type.ACCEPTED_REQUEST_TO_JOIN_GROUP -> stringFromResId(R.string.notification_accepted_request_to_join_group, groupName)
                Type.MADE_YOU_GROUP_ADMIN -> stringFromResId(R.string.notification_made_you_group_admin, groupName)
                Type.SENT_YOU_MESSAGE -> stringFromResId(R.string.notification_sent_you_message)
                Type.REQUESTED_TO_JOIN_CLOSED_GROUP -> stringFromResId(R.string.notification_requested_to_join_closed_group, groupName)
                Type.RESPONSE_RATE_DROPS_10_PERCENT_WITHIN_24H -> stringFromResId(R.string.notification_response_rate_drops_10_percent_within_24h)
                Type.RESPONSE_RATE_BELOW_50_PERCENT -> stringFromResId(R.string.notification_response_rate_below_50_percent)
                Type.RESPONSE_RATE_BELOW_20_PERCENT -> stringFromResId(R.string.notification_response_rate_below_20_percent)
                // The 3-day reminder is formatted with no argument, while the 1-day reminder below
                // passes the expiring credit amount.
                Type.PAPERCLIP_CREDIT_3_DAY_REMINDER -> stringFromResId(R.string.notification_paperclip_credit_reminder_3_days)
                // A non-null credit amount is formatted by `ItemUtils.formatPrice`, and a null one
                // gives an empty argument rather than failing.
                Type.PAPERCLIP_CREDIT_1_DAY_REMINDER -> stringFromResId(
                    R.string.notification_paperclip_credit_reminder_1_day,
                    creditExpiring?.let { ItemUtils.formatPrice(it) } ?: ""
                )
                Type.INACTIVE_CARD_REMOVED -> stringFromResId(R.string.notification_paperclip_inactive_card_removed, cardAlias)

                Type.UNKNOWN -> stringFromResId(R.string.notification_unknown)
            }
        }

    /**
     * Checks the attached entities in a fixed order of group, item, user and then offer, so the
     * first non-null one supplies the image. For example, a notification with both an item and an
     * offer shows the item's thumbnail. With none attached the result is an empty string. Smart
     * casts work here because all four are immutable `val` properties.
     */
    val entityImageUrl: String
        get() = when {
            groupEntity != null -> groupEntity.thumbnailUrl
            itemEntity != null -> itemEntity.thumbnail1Url
            userEntity != null -> userEntity.pictureUrl
            offerEntity != null -> offerEntity.item.thumbnail1Url
            else -> ""
        }

    /**
     * Lists the destinations a `Type` can point to. In this file UPDATE is used only by UNKNOWN,
     * and CONVERSATION only by SENT_YOU_MESSAGE.
     */
    enum class NavigationTarget {
        USER_PROFILE,
        ITEM_DETAIL,
        USER_REVIEWS,
        GROUP_DETAIL,
        GROUP_REQUESTS,
        CONVERSATION,
        TRADE_CENTER,
        GROUP_MEMBER_REQUESTS,
        WALLET_BALANCE,
        WALLET_SETTINGS,
        FEED,
        UPDATE
    }

    /**
     * The declaration order is not the wire order. ACCEPTED_OFFER_PAYMENTS (36) follows
     * ACCEPTED_OFFER (6), and the group and response-rate kinds (7–16) come last. Because of that,
     * `ordinal` must never stand in for `apiIndex`. Neither 17 nor 18 is assigned to any entry.
     */
    @Suppress("EnumEntryName")
    enum class Type(
        override val navigationTarget: NavigationTarget,
        override val apiKey: String,
        override val apiIndex: Int
    ) : INotification {
        LIKED_YOUR_ITEM(USER_PROFILE, "LikedYourItem", 0),
        FOLLOWED_YOU(USER_PROFILE, "FollowedYou", 1),
        FOLLOWED_USER_ADDED_ITEM(ITEM_DETAIL, "FollowedUserAddedAnItem", 2),
        REVIEWED_TRADE(USER_REVIEWS, "ReviewedATrade", 3),
        MADE_OFFER(ITEM_DETAIL, "MadeAnOffer", 4),
        DECLINED_OFFER(ITEM_DETAIL, "DeclinedAnOffer", 5),
        ACCEPTED_OFFER(ITEM_DETAIL, "AcceptedAnOffer", 6),
        ACCEPTED_OFFER_PAYMENTS(ITEM_DETAIL, "AcceptedAnOfferPayments", 36),
        PAYMENT_RECEIVED(ITEM_DETAIL, "PaymentReceived", 19),
        PAYMENT_FAILED(ITEM_DETAIL, "PaymentFailed", 20),
        SELLER_INACTIVITY_FIRST(ITEM_DETAIL, "SellerInactivityFirst", 21),
        SELLER_INACTIVITY_SECOND(ITEM_DETAIL, "SellerInactivitySecond", 22),
        SELLER_INACTIVITY_REFUNDED_SELLER(ITEM_DETAIL, "SellerInactivityRefundedSeller", 23),
        SELLER_INACTIVITY_REFUNDED_BUYER(ITEM_DETAIL, "SellerInactivityRefundedBuyer", 24),
        BUYER_INACTIVITY_FIRST(ITEM_DETAIL, "BuyerInactivityFirst", 25),
        BUYER_INACTIVITY_SECOND(ITEM_DETAIL, "BuyerInactivitySecond", 26),
        BUYER_INACTIVITY_THIRD(ITEM_DETAIL, "BuyerInactivityThird", 27),
        BUYER_INACTIVITY_FOURTH(ITEM_DETAIL, "BuyerInactivityFourth", 28),
        BUYER_INACTIVITY_RELEASED_SELLER(ITEM_DETAIL, "BuyerInactivityReleasedSeller", 29),
        BUYER_INACTIVITY_RELEASED_BUYER(ITEM_DETAIL, "BuyerInactivityReleasedBuyer", 30),
        OFFER_DISPUTED(ITEM_DETAIL, "OfferDisputed", 31),
        OFFER_DISPATCHED(ITEM_DETAIL, "OfferDispatched", 32),
        OFFER_DELIVERED(ITEM_DETAIL, "OfferDelivered", 33),
        PAYOUT_SENT(WALLET_BALANCE, "PayOutSent", 34),
        KYC_REFUSED(WALLET_SETTINGS, "KycRefused", 35),
        BUYER_COLLECTION_INACTIVITY_FIRST(TRADE_CENTER, "BuyerCollectionInactivityFirst", 37),
        PAYMENT_RECEIVED_COLLECTION_BUYER(ITEM_DETAIL, "PaymentReceivedCollectionBuyer", 38),
        PAYMENT_RECEIVED_COLLECTION_SELLER(ITEM_DETAIL, "PaymentReceivedCollectionSeller", 39),
        BUY_NOW_CASH_CONFIRMED_BUYER(ITEM_DETAIL, "BuyNowCashConfirmedBuyer", 40),
        BUY_NOW_CASH_CONFIRMED_SELLER(ITEM_DETAIL, "BuyNowCashConfirmedSeller", 41),

        /**
         * Added without a matching `when` branch, any new entry with a fresh index would break the
         * `description` compile. Reusing an existing index would instead let `notificationType`
         * resolve to whichever entry is declared first.
         */
        PAPERCLIP_CREDIT_3_DAY_REMINDER(FEED, "PaperclipCredit3DayReminder", 42),
        INACTIVE_CARD_REMOVED(FEED, "InactiveCardRemoved", 43),
        PAPERCLIP_CREDIT_1_DAY_REMINDER(FEED, "PaperclipCredit1DayReminder", 44),

        INVITED_YOU_TO_GROUP(GROUP_DETAIL, "InvitedYouToAGroup", 7),
        POSTED_ITEM_IN_YOUR_GROUP(GROUP_DETAIL, "PostedAnItemInYourGroup", 8),
        ADDED_REQUEST_IN_YOUR_GROUP(GROUP_REQUESTS, "AddedARequestInYourGroup", 9),
        ACCEPTED_REQUEST_TO_JOIN_GROUP(GROUP_DETAIL, "AcceptedRequestToJoinGroup", 10),
        MADE_YOU_GROUP_ADMIN(GROUP_DETAIL, "MadeYouGroupAdmin", 11),
        SENT_YOU_MESSAGE(CONVERSATION, "SentYouAMessage", 12),
        REQUESTED_TO_JOIN_CLOSED_GROUP(GROUP_MEMBER_REQUESTS, "RequestedToJoinAClosedGroup", 13),
        RESPONSE_RATE_DROPS_10_PERCENT_WITHIN_24H(TRADE_CENTER, "ResponseRateDrops10PercentWithin24h", 14),
        RESPONSE_RATE_BELOW_50_PERCENT(TRADE_CENTER, "ResponseRateBelow50Percent", 15),
        RESPONSE_RATE_BELOW_20_PERCENT(TRADE_CENTER, "ResponseRateBelow20Percent", 16),

        /**
         * This entry is the fallback `notificationType` returns for unrecognised indices. Its
         * index of -1 also means a raw -1 maps here.
         */
        UNKNOWN(UPDATE, "", -1);

        companion object {
            /**
             * Unlike `notificationType`, this lookup returns null when no key matches. It needs an
             * exact, case-sensitive match on the wire key, so a key such as "likedyouritem" finds
             * nothing.
             */
            fun fromApiKey(key: String) = values().find { it.apiKey == key }
        }
    }

    /**
     * Each label and description is resolved through `stringFromResId` once, when the enum class
     * is initialised. The texts therefore stay as they were at that moment for the rest of the
     * process and do not follow later resource changes.
     */
    enum class Setting(
        override val named: String,
        override val description: String
    ) : IHasName, IHasDescription {
        MESSAGES(
            stringFromResId(R.string.messages),
            stringFromResId(R.string.from_other_users)
        ),
        OFFERS(
            stringFromResId(R.string.offers),
            stringFromResId(R.string.notifications_offers)
        ),
        FAVOURITE_ITEMS(
            stringFromResId(R.string.favourite_items),
            stringFromResId(R.string.notifications_favourite_items)
        ),
        EMAIL_GENERAL(
            stringFromResId(R.string.notifications_email_general_title),
            stringFromResId(R.string.notifications_email_general)
        ),
        EMAIL_REMINDERS(
            stringFromResId(R.string.notifications_email_reminders_title),
            stringFromResId(R.string.notifications_email_reminders)
        );
    }

    /**
     * `Type` implements this contract, so code that takes an `INotification` can read the wire
     * index, the wire key and the destination without depending on the enum itself.
     */
    interface INotification {
        val apiIndex: Int
        val apiKey: String

        val navigationTarget: NavigationTarget
    }

    /**
     * Holds fixed string keys, separate from any single notification instance.
     */
    companion object {
        const val KEY_IS_PUSH = "notification_is_push"
        /**
         * The value is "message", not "type", so any lookup has to go through this constant and
         * not through a spelling guessed from its name.
         */
        const val KEY_TYPE = "message"
        const val KEY_TITLE = "notificationTitle"
        const val KEY_TEXT = "notificationText"
        const val KEY_NOTIFICATION_ID = "notificationId"
        const val KEY_USER_ID = "userId"
        const val KEY_ITEM_ID = "itemId"
        const val KEY_OFFER_ITEM_ID = "offerItemId"
        const val KEY_GROUP_ID = "groupId"
        const val KEY_SENDER_ID = "senderId"
        /**
         * The key "chatMessage" is named as holding message JSON, but nothing in this file parses
         * it.
         */
        const val KEY_TEXT_MESSAGE_JSON = "chatMessage"
    }
}
