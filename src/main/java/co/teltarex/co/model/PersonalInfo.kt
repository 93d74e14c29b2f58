/*
 * Groups a person's name, birth date and two countries, and is open so it can be subclassed.
 */
package co.teltarex.co.model

open class PersonalInfo(
    val firstName: String,
    val lastName: String,
    val birthDate: String,
    val nationality: Country,
    val countryOfResidence: Country
)
