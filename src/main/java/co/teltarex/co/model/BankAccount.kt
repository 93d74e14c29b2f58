/*
 * Bank account record that reuses the Address fields and adds sort code and account number, with
 * value equality written by hand rather than by a data class.
 */
package co.teltarex.co.model

class BankAccount(
    id: String,
    fullName: String,
    addressLine1: String,
    addressLine2: String?,
    city: String,
    county: String,
    postCode: String,
    countryName: String?,
    countryCode: String,
    val sortCode: String,
    val accountNumber: String
) : Address(id, fullName, addressLine1, addressLine2, city, county, postCode, "", countryCode, false) {

    override fun equals(other: Any?): Boolean {
        if (other !is BankAccount) {
            return false
        }

        // Equality covers the inherited address fields plus sort code and account number; county
        // is not among the compared fields.
        return id == other.id && fullName == other.fullName && addressLine1 == other.addressLine1 && addressLine2 == other.addressLine2 && city == other.city && postCode == other.postCode && countryName == other.countryName && countryCode == other.countryCode && isDefault == other.isDefault && sortCode == other.sortCode && accountNumber == other.accountNumber
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, via a list, so equal accounts share a hash
        // code.
        return listOf(id, fullName, addressLine1, addressLine2, city, postCode, countryName, countryCode, isDefault, sortCode, accountNumber).hashCode()
    }
}
