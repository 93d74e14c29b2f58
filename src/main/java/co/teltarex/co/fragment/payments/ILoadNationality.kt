/*
 * Fetches the list of countries for a nationality choice once and keeps it in the implementer's
 * nationalities property. It then hands one preselected country to the onLoaded callback.
 */
package co.teltarex.co.fragment.payments

import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.model.Country
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService

interface ILoadNationality {

    var nationalities: List<Country>?

    fun loadNationalities(asyncHandleable: AsyncHandleable, preSelectedShortCode: String?, onLoaded: (Country?) -> Unit) {
        val paymentService = Service[IPaymentService::class.java]

        // A fetch happens only while nothing is cached. When nationalities is already set, nothing
        // runs and onLoaded is never called.
        if (nationalities == null) {
            asyncHandleable.startAsync {
                paymentService.getNationalities(asyncHandleable.safeResponse { nationalities ->
                    asyncHandleable.finishAsync()
                    this.nationalities = nationalities
                    // This picks the first country whose shortcode equals preSelectedShortCode.
                    // When no code is given, it picks the first country flagged isDefault. The
                    // result is null when nothing matches.
                    onLoaded(nationalities.firstOrNull {
                        if (preSelectedShortCode != null) {
                            it.shortcode == preSelectedShortCode
                        } else {
                            it.isDefault
                        }
                    })
                })
            }
        }
    }
}
