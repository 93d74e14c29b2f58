/*
 * Mutable holder for sign-up form values that starts empty, with promotions off, no referral code
 * and the default location.
 */
package co.teltarex.co.model

data class RegistrationInfo (
    var email: String = "",
    var name: String = "",
    var userName: String = "",
    var password: String = "",
    var photoCacheKey: String = "",
    var location: Location = Location.DEFAULT_LOCATION,
    var emailPromotions: Boolean = false,
    var referralCode: String? = null
)
