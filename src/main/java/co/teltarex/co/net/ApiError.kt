/*
 * Maps integer error codes to fixed error objects, each pairing a code with a user-facing message
 * taken from a string resource. Callers turn a code into an ApiError through from, which falls
 * back to Default when no object carries that code.
 */
package co.teltarex.co.net

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId

/**
 * The codes of the objects below are all negative and distinct. Each message is built once, from
 * its resource id, when its object is first initialized.
 */
sealed class ApiError(val code: Int, val message: String) {
    /**
     * Default uses code -1 and is also what from returns for any code that matches no object.
     */
    object Default : ApiError(-1, R.string.error_general.stringFromResId())
    object AlreadyReportedUser : ApiError(-100, R.string.error_user_reported.stringFromResId())
    object WrongPassword : ApiError(-102, R.string.error_wrong_password.stringFromResId())
    object WrongEmail : ApiError(-104, R.string.error_wrong_email.stringFromResId())
    object OfferMade : ApiError(-105, R.string.error_offer_made.stringFromResId())
    object ItemReported : ApiError(-106, R.string.error_item_reported.stringFromResId())
    object ReferralCode : ApiError(-108, R.string.error_referral_code.stringFromResId())
    object ItemDeleted : ApiError(-116, R.string.error_item_deleted.stringFromResId())
    object UserDeleted : ApiError(-117, R.string.error_user_deleted.stringFromResId())
    object CreditCodeInvalid : ApiError(-130, R.string.error_credit_code_invalid.stringFromResId())
    object CreditCodeUsed : ApiError(-131, R.string.error_credit_code_used.stringFromResId())
    object CreditCodeInactive : ApiError(-133, R.string.error_credit_code_inactive.stringFromResId())
    object CreditCodeExpired : ApiError(-134, R.string.error_credit_code_expired.stringFromResId())
    object CreditCodeMaxUsageExceeded : ApiError(-135, R.string.error_credit_code_max_usage_exceeded.stringFromResId())
    object InsufficientBalance : ApiError(-201, R.string.error_insufficient_balance.stringFromResId())
    object InvalidCardDetails : ApiError(-202, R.string.error_invalid_card_details.stringFromResId())
    object TransactionRefusedBank : ApiError(-203, R.string.error_transaction_refused_bank.stringFromResId())
    object ExpiredCard : ApiError(-204, R.string.error_expired_card.stringFromResId())
    object InactiveCard : ApiError(-205, R.string.error_inactive_card.stringFromResId())
    object BankAccountNotSetUp : ApiError(-206, R.string.error_bank_account_not_set_up.stringFromResId())
    object ProcessedItemBought : ApiError(-207, R.string.error_processed_item_bought.stringFromResId())
    object UploadingKyc : ApiError(-208, R.string.error_uploading_kyc.stringFromResId())
    object Failed3DS : ApiError(-209, R.string.error_3ds_failed.stringFromResId())

    companion object {

        // Scans every sealed subclass by reflection. Reading objectInstance initializes each
        // object, so the first call resolves every message string. For example, from(-131) gives
        // CreditCodeUsed and from(42) gives Default. A subclass that is not an object yields null,
        // which the null-safe comparison skips.
        fun from(code: Int): ApiError = ApiError::class
                .sealedSubclasses
                .map { it.objectInstance }
                .firstOrNull { it?.code == code } ?: Default
    }
}
