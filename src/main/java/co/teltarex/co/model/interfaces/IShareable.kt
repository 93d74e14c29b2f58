/*
 * Parcelable contract that supplies the share URL, the share text and the email subject.
 */
package co.teltarex.co.model.interfaces

import android.os.Parcelable

interface IShareable : Parcelable {

    val shareUrl: String
    val shareText: String
    val emailSubject: String
}
