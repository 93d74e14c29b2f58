/*
 * Navigation callback contract: Parcelable, and it also carries the login-access and URL-opening
 * callbacks.
 */
package co.teltarex.co.fragment.base

import android.os.Parcelable

interface INavigable : Parcelable, RequiredUserLoginAccessNavigable, OpenUrlNavigable {
    override fun isRequiredUserLoginAccessEnabled() = super.isRequiredUserLoginAccessEnabled()
}
