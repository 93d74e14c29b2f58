/*
 * Holds one transaction record as deserialized by Gson. The raw JSON "type" string is kept private
 * and exposed as an enum through a computed property, with an optional nested block of extra
 * fields.
 */
package co.teltarex.co.model

import co.teltarex.co.extension.toEnum
import co.teltarex.co.model.interfaces.IHasId
import com.google.gson.annotations.SerializedName

data class Transaction (
    override val id: String,
    val createdAt: String,
    @SerializedName("type") private val typeStr: String,
    val value: Double,
    val description: String,
    val data: Data?
): IHasId {
    enum class Type {
        StartingBalance,
        Payment,
        PendingPayment,
        Withdrawal,
        CreditCodeRedeemed,
        CreditCodeExpired
    }
    /**
     * Computed from typeStr on every read rather than stored, so the enum conversion runs each
     * time type is accessed.
     */
    val type get() = typeStr.toEnum(Type::class)
    data class Data (
        val itemId: String?,
        val buyerUsername: String?,
        val buyerUserId: String?,
        val expiryDate: String?,
        val creditCode: String?,
        val availableAt: String?,
        val sellerProtectionFee: Double?
    )
}
