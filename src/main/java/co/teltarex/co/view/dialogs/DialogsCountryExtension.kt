/*
 * Gives two country pickers, nationality and residence, that differ only in their header string.
 * Both pass through the generic showChooseCountry, which decides the preselected entry and opens
 * the list through showBottom.
 */
package co.teltarex.co.view.dialogs

import android.content.Context

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Country

fun Dialogs.showChooseNationality(
    context: Context,
    nationalities: List<Country>,
    selectedNationality: Country?,
    onSelected: (Country) -> Unit
) {
    showChooseCountry(
        context,
        R.string.create_payments_account_nationality_name.stringFromResId(),
        nationalities,
        selectedNationality,
        onSelected
    )
}

fun Dialogs.showChooseCountryOfResidence(
    context: Context,
    countries: List<Country>,
    selectedCountry: Country?,
    onSelected: (Country) -> Unit
) {
    showChooseCountry(
        context,
        R.string.create_payments_account_residence_name.stringFromResId(),
        countries,
        selectedCountry,
        onSelected
    )
}

/**
 * The generic T lets onSelected receive the caller's own Country subtype without a cast.
 */
fun <T: Country> Dialogs.showChooseCountry(
    context: Context,
    header: String,
    countries: List<T>,
    selectedCountry: T?,
    onSelected: (T) -> Unit
) {
    // An explicit selection wins; otherwise the first default entry is used, else null. For
    // example, with no selection and [A, B(default), C(default)], B is chosen.
    val defaultNationality = selectedCountry ?: countries.firstOrNull { it.isDefault }
    showBottom(context, header, "", countries, defaultNationality, onSelected = onSelected)
}
