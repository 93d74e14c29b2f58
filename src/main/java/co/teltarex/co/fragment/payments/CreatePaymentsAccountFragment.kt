/*
 * Base screen that collects personal info and creates a payments account. It restores the
 * nationality and country-of-residence lists from saved state, loads them only when one is
 * missing, and passes choices from the pick dialogs into vFullInfo. The save button stays disabled
 * until vFullInfo reports valid input. A click sends the info through createPaymentsAccount inside
 * startAsync; on success it marks the user as having a payments account, shows a toast and calls
 * didFinish, which subclasses supply.
 */
package co.teltarex.co.fragment.payments

import android.os.Bundle
import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Country
import co.teltarex.co.model.PaymentsAccount
import co.teltarex.co.model.PersonalInfo
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showChooseCountryOfResidence
import co.teltarex.co.view.dialogs.showChooseNationality
import kotlinx.android.synthetic.main.fragment_create_payments_account.*

abstract class CreatePaymentsAccountFragment<TNavigable : INavigable, TParam> : BaseFragment<TNavigable, TParam>(),
    ILoadNationality, ILoadCountryOfResidence {

    // Both lists stay null until onCreate restores them or the loaders fill them, and the pick
    // dialogs open only once the matching list is non-null.
    override var nationalities: List<Country>? = null
    override var countriesOfResidence: List<Country>? = null

    override val softInputModeAdjustResize = false

    override val actionBarParams = ActionBarParams(
        null,
        ActionBarParams.Image.createClose(),
        translucentActionBar = true
    )

    protected val paymentService = Service.get(IPaymentService::class.java)
    private val userManager = Manager.get(IUserManager::class.java)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no saved state both lists stay null, so setupUI will call loadData; each restored
        // element is cast back to Country.
        nationalities = savedInstanceState?.getParcelableArray("nationalities")?.map { it as Country }
        countriesOfResidence = savedInstanceState?.getParcelableArray("countriesOfResidence")?.map { it as Country }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null list is saved as null, so after a restore it comes back null and is loaded again.
        outState.putParcelableArray("nationalities", nationalities?.toTypedArray())
        outState.putParcelableArray("countriesOfResidence", countriesOfResidence?.toTypedArray())

        super.onSaveInstanceState(outState)
    }

    override val layoutResourceId: Int
        get() = R.layout.fragment_create_payments_account


    override fun setupUI() {
        super.setupUI()

        setupInfo()
        setupConfirm()

        // If either list is missing, both loaders are called; the country loader does nothing when
        // its own list is already set.
        if (nationalities == null || countriesOfResidence == null) {
            loadData()
        }
    }

    protected open fun loadData() {
        // The current shortcode is passed so the loader can preselect the value already shown
        // instead of the default one.
        loadNationalities(this, vFullInfo.nationality?.shortcode) {
            vFullInfo.nationality = it
        }

        loadCountriesOfResidence(this, vFullInfo.countryOfResidence?.shortcode) {
            vFullInfo.countryOfResidence = it
        }
    }

    private fun setupInfo() {
        vFullInfo.onNationalityClick = { updateNationality(it) }
        vFullInfo.onCountryClick = { updateCountryOfResidence(it) }
        vFullInfo.onInfoValid = { valid ->
            vConfirm.findViewById<Button>(R.id.button).setEnabledAnimated(valid)
        }
    }

    private fun setupConfirm() {
        // The button stays disabled until onInfoValid reports valid data, which then enables it
        // with an animation.
        vConfirm.findViewById<Button>(R.id.button).isEnabled = false
        vConfirm.findViewById<Button>(R.id.button).setText(R.string.save)
        vConfirm.findViewById<Button>(R.id.button).setOnClickListener {
            // When getInfo returns null, nothing is sent and no async work starts.
            vFullInfo.getInfo()?.let { info ->
                startAsync {
                    createPaymentsAccount(info, safeResponse<PaymentsAccount> {
                        finishAsync()

                        // This flag is set only on a successful response, before the toast and
                        // didFinish.
                        userManager.userHasPaymentAccount = true

                        toast(stringFromResId(R.string.saved))
                        didFinish()
                    })
                }
            }
        }
    }

    // Subclasses can override this to send the info another way; by default it passes the info and
    // callback to the payment service.
    protected open fun createPaymentsAccount(personalInfo: PersonalInfo, response: Response<PaymentsAccount>) {
        paymentService.createPaymentsAccount(personalInfo, response)
    }

    private fun updateNationality(nationality: Country?) {
        // If the list has not loaded yet, a tap does nothing.
        nationalities?.let { countries ->
            Dialogs.showChooseNationality(requireContext(), countries, nationality) {
                vFullInfo.nationality = it
            }
        }
    }

    private fun updateCountryOfResidence(country: Country?) {
        countriesOfResidence?.let { countries ->
            Dialogs.showChooseCountryOfResidence(requireContext(), countries, country) {
                vFullInfo.countryOfResidence = it
            }
        }
    }

    abstract fun didFinish()
}
