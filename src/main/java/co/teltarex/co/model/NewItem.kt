/*
 * Holds the editable state of a listing being created or edited, checks whether it can be
 * submitted, and passes it between Android components as a Parcel. The secondary constructor
 * copies an existing Item into this form. The computed properties work out the fee, the earnings
 * and each section's validity on every read, taking the payments setting and the fee rate from the
 * user manager. Payment, purchase and delivery checks apply only when payments are enabled and the
 * item is not free. writeToParcel and CREATOR must keep the same field order, with an int flag
 * before each nullable value.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager

data class NewItem(
        var cachedKeys: MutableList<String> = mutableListOf(),
        var title: String = "",
        var price: Double? = null,
        var pickedCategory: Category = Category.all.first(),
        var condition: Item.ConditionType = Item.ConditionType.USED,
        var description: String = "",
        var location: Location? = null,
        var purchaseMethodAcceptOffers: Boolean = false,
        var purchaseMethodBuyNow: Boolean = false,
        var paymentMethodOnline: Boolean = false,
        var paymentMethodCash: Boolean = false,
        var deliveryMethodPostage: Boolean = false,
        var deliveryMethodPostageCost: Double? = null,
        var deliveryMethodMeetInPerson: Boolean = false
): Parcelable {

    /**
     * Declared outside the primary constructor, so equals, hashCode and copy ignore it and it is
     * never parcelled. Each instance, including one rebuilt from a Parcel, looks the manager up
     * again.
     */
    private val userManager = Manager.get(IUserManager::class.java)

    /**
     * A missing price becomes 0.00 when the item is free, which makes isFree true here. If the
     * item has no price and is not free, price stays null and isPriceValid fails. A null
     * description becomes an empty string.
     */
    constructor(item: Item) : this(
            cachedKeys = item.images.toMutableList(),
            title = item.name,
            price = item.price ?: if(item.isFree) 0.00 else null,
            pickedCategory = item.newCategory,
            condition = Item.ConditionType.fromApiCode(item.conditionType),
            description = item.description ?: "",
            location = item.location,
            purchaseMethodAcceptOffers = item.purchaseMethodAcceptOffers,
            purchaseMethodBuyNow = item.purchaseMethodBuyNow,
            paymentMethodOnline = item.paymentMethodOnline,
            paymentMethodCash = item.paymentMethodCash,
            deliveryMethodPostage = item.deliveryMethodPostage,
            deliveryMethodPostageCost = item.deliveryMethodPostageCost,
            deliveryMethodMeetInPerson = item.deliveryMethodMeetInPerson
    )

    /**
     * The payment, purchase and delivery checks read this to decide whether they apply at all.
     */
    private val paymentsAvailable: Boolean
        get() = userManager.paymentsEnabled && !isFree

    /**
     * Exact comparison: a null price or a price of 0.01 is not free.
     */
    val isFree: Boolean
        get() = price == 0.0

    /**
     * The rate covers postage as well as the price. For example, price 10, postage 2 and rate 0.05
     * give a fee of 12 × 0.05 = 0.6. With cash only, the fee is 0.
     */
    val fee: Double
        get() =
            if(paymentMethodOnline)
                ((price ?: 0.0) + (deliveryMethodPostageCost ?: 0.0)) * userManager.paperclipFee
            else
                0.0

    /**
     * With the numbers above, earning is 12 − 0.6 = 11.4, or 12 with no online payment. A null
     * value counts as 0.
     */
    val earning: Double
        get() = (price ?: 0.0) + (deliveryMethodPostageCost ?: 0.0) - fee

    val isImagesValid: Boolean
        get() = cachedKeys.isNotEmpty()

    val isTitleValid: Boolean
        get() = title.isNotEmpty()

    /**
     * Fails only while price is still null.
     */
    val isPriceValid: Boolean
        get() = isPriceValid(price, isFree)

    /**
     * Always true when payments are off or the item is free. Otherwise at least one payment method
     * must be chosen.
     */
    val isPaymentValid: Boolean
        get() = !paymentsAvailable || isPaymentValid(paymentMethodCash, paymentMethodOnline)

    val isPurchaseValid: Boolean
        get() = !paymentsAvailable || isPurchaseValid(
                purchaseMethodAcceptOffers,
                purchaseMethodBuyNow
        )

    val isDeliveryValid: Boolean
        get() = !paymentsAvailable || isDeliveryValid(
                deliveryMethodMeetInPerson,
                deliveryMethodPostage,
                deliveryMethodPostageCost
        )

    val isLocationValid: Boolean
        get() = location != null

    /**
     * All seven checks must hold. Evaluation stops at the first one that fails.
     */
    val isValid: Boolean
        get() = isImagesValid
                && isTitleValid
                && isPriceValid
                && isPaymentValid
                && isPurchaseValid
                && isDeliveryValid
                && isLocationValid

    companion object {

        /**
         * The companion checks take plain values rather than reading an instance, so a single
         * field can be checked on its own.
         */
        fun isPriceValid(price: Double?, isFree: Boolean) = price != null || isFree

        fun isPaymentValid(paymentMethodCash: Boolean, paymentMethodOnline: Boolean) =
                paymentMethodCash || paymentMethodOnline

        fun isPurchaseValid(purchaseMethodAcceptOffers: Boolean,
                            purchaseMethodBuyNow: Boolean) =
                purchaseMethodAcceptOffers || purchaseMethodBuyNow

        // Postage needs a cost; meeting in person alone needs nothing more
        fun isDeliveryValid(
                deliveryMethodMeetInPerson: Boolean,
                deliveryMethodPostage: Boolean,
                deliveryMethodPostageCost: Double?
        )  = ((deliveryMethodMeetInPerson && deliveryMethodPostage && deliveryMethodPostageCost != null)
                || !deliveryMethodMeetInPerson && deliveryMethodPostage && deliveryMethodPostageCost != null
                || deliveryMethodMeetInPerson && !deliveryMethodPostage)

        @JvmField
        val CREATOR: Parcelable.Creator<NewItem> = object : Parcelable.Creator<NewItem> {
            // Reads fields in exactly the order writeToParcel writes them. Any mismatch shifts
            // every later read.
            override fun createFromParcel(parcel: Parcel): NewItem =
                    NewItem(
                            cachedKeys = parcel.createStringArrayList(),
                            title = parcel.readString(),
                            price = run {
                                // A flag of 0 means the price was null and no double follows.
                                if (parcel.readInt() != 0) parcel.readDouble() else null
                            },
                            pickedCategory = Category.CREATOR.createFromParcel(parcel),
                            condition = Item.ConditionType.valueOf(parcel.readString()),
                            description = parcel.readString(),
                            location = run {
                                // Location is read only when its presence flag is nonzero.
                                if (parcel.readInt() != 0) Location.CREATOR.createFromParcel(parcel) else null
                            },
                            purchaseMethodAcceptOffers = parcel.readInt() != 0,
                            purchaseMethodBuyNow = parcel.readInt() != 0,
                            paymentMethodOnline = parcel.readInt() != 0,
                            paymentMethodCash = parcel.readInt() != 0,
                            deliveryMethodPostage = parcel.readInt() != 0,
                            deliveryMethodPostageCost = run {
                                if (parcel.readInt() != 0) parcel.readDouble() else null
                            },
                            deliveryMethodMeetInPerson = parcel.readInt() != 0
                    )

            // Returns an empty array of the requested size, as the Creator contract requires.
            override fun newArray(size: Int): Array<NewItem?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
    /**
     * The condition is written by enum name, and createFromParcel reads it back with valueOf.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeStringList(cachedKeys)
            writeString(title)
            // Writes 1 and then the value, or only 0 when the price is null.
            price?.let {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } ?: parcel.writeInt(0)
            // No presence flag here, because pickedCategory can never be null.
            pickedCategory.writeToParcel(this, 0)
            writeString(condition.name)
            writeString(description)
            location?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            writeInt((if (purchaseMethodAcceptOffers) 1 else 0))
            writeInt((if (purchaseMethodBuyNow) 1 else 0))
            writeInt((if (paymentMethodOnline) 1 else 0))
            writeInt((if (paymentMethodCash) 1 else 0))
            writeInt((if (deliveryMethodPostage) 1 else 0))
            // Uses the same flag-then-double layout as price, so a null postage cost stays
            // distinct from 0.0.
            deliveryMethodPostageCost?.let {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } ?: parcel.writeInt(0)
            writeInt((if (deliveryMethodMeetInPerson) 1 else 0))
        }
    }
}
