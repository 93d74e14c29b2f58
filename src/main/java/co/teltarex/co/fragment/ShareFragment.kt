/*
 * Provides a base sharing screen for an IShareable that arrives wrapped in Param. Subclasses
 * supply the description text and fill the entity container. setupUI writes the description,
 * passes the container to setupEntity, then wires the five share buttons. The buttons read the
 * shareable from param when clicked, not when they are set up, and every view lookup uses view!!,
 * so setupUI throws if the view does not exist yet.
 */
package co.teltarex.co.fragment

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.model.interfaces.IShareable
import co.teltarex.co.utils.ShareUtils
import co.teltarex.co.view.ActionBarParams

/**
 * Subclasses fix the concrete shareable type, and Param carries it, while the navigable is always
 * NoNavigable.
 */
abstract class ShareFragment<TParam : IShareable> : BaseFragment<NoNavigable, ShareFragment.Param<TParam>>() {
    override val actionBarParams: ActionBarParams = ActionBarParams(
            null,
            rightButton = ActionBarParams.Image.createClose(),
            actionBarVisible = true)

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override val layoutResourceId: Int
        get() = R.layout.fragment_share

    abstract val description: String

    /**
     * Receives the itemContainer view from setupUI, after the description has already been set.
     */
    abstract fun setupEntity(vEntity: View)

    open class Param<TParam : IShareable>(val shareable: TParam) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The shareable is written as a nested Parcelable, so whatever class it has must
            // itself be Parcelable for the round trip to work.
            parcel.writeParcelable(shareable, flags)
        }

        class Creator : Parcelable.Creator<Param<IShareable>> {
            override fun createFromParcel(source: Parcel): Param<IShareable> {
                // Reading uses Param's class loader, and !! throws if the parcel held null; the
                // creator always builds a plain Param<IShareable>, whatever subclass or type
                // argument was written.
                val shareable = source.readParcelable<IShareable>(Param::class.java.classLoader)!!
                return Param(shareable)
            }

            override fun newArray(size: Int): Array<Param<IShareable>?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField val CREATOR = Creator()
        }
    }

    override fun setupUI() {
        super.setupUI()

        val vDescription = view!!.findViewById<TextView>(R.id.tvDescription)
        vDescription.text = description

        val vEntity = view!!.findViewById<View>(R.id.itemContainer)
        setupEntity(vEntity)

        setupOnClickListeners()
    }

    private fun setupOnClickListeners() {
        view!!.findViewById<Button>(R.id.bFacebook).setOnClickListener {
            // A null param or shareable falls back to an empty string instead of aborting the
            // click; the Twitter, Messenger and copy-link buttons follow the same pattern.
            ShareUtils.shareOnFacebook(param?.shareable?.shareUrl ?: "", this)
        }
        view!!.findViewById<Button>(R.id.bTwitter).setOnClickListener {
            ShareUtils.shareOnTwitter(param?.shareable?.shareUrl ?: "", this)
        }
        view!!.findViewById<Button>(R.id.bMessenger).setOnClickListener {
            ShareUtils.shareOnMessenger(param?.shareable?.shareUrl ?: "", this)
        }
        view!!.findViewById<Button>(R.id.bEmail).setOnClickListener {
            // Only the email body is forced with !!, so a missing param, shareable or shareText
            // throws at click time; the subject alone falls back.
            ShareUtils.shareOnEmail(param?.shareable?.emailSubject ?: "", param?.shareable?.shareText!!, this)
        }
        view!!.findViewById<Button>(R.id.bCopyLink).setOnClickListener {
            ShareUtils.copyToClipboard(param?.shareable?.shareUrl ?: "", this)
        }
    }
}
