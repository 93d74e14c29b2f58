/*
 * Shared loader for the country-of-residence list. The implementer holds the list, and
 * loadCountriesOfResidence fetches it through the payment service, wrapping the call in the given
 * handler's startAsync and finishAsync.
 */
package co.teltarex.co.fragment.payments

import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.model.Country
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService

interface ILoadCountryOfResidence {

    var countriesOfResidence: List<Country>?

    fun loadCountriesOfResidence(asyncHandleable: AsyncHandleable, preSelectedShortCode: String?, onLoaded: (Country?) -> Unit) {
        val paymentService = Service.get(IPaymentService::class.java)

        // If the list is already present, nothing is fetched and onLoaded is never called.
        if (this.countriesOfResidence == null) {
            asyncHandleable.startAsync {
                paymentService.getCountriesOfResidence(asyncHandleable.safeResponse { countryOfResidence ->
                    asyncHandleable.finishAsync()

                    this.countriesOfResidence = countryOfResidence
                    // Preselect by short code if given, otherwise the default country
                    val result = countryOfResidence.firstOrNull {
                        // A given short code never falls back to the default: a code such as "XX"
                        // that is not in the list gives onLoaded(null).
                        if (preSelectedShortCode != null) it.shortcode == preSelectedShortCode else it.isDefault
                    }

                    onLoaded(result)
                })
            }
        }
    }
}
