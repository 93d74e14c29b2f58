/*
 * Lets the user pick an identity document type, collect its images as cache keys from the host,
 * and upload them through the payment service. The selected type and three cache-key fields are
 * the shared state, and their setters push changes straight into the two upload views and the
 * confirm button. Image requests go out through the navigable, and the keys return through
 * onGetImages, which fills the slot recorded in editingImageIndex by the preceding editImage call.
 * Submit is enabled only once every slot the type needs holds a key; after the upload succeeds, a
 * dialog's button tells the host the flow is finished.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import co.teltarex.co.R
import co.teltarex.co.extension.getPositiveInt
import co.teltarex.co.extension.putEnum
import co.teltarex.co.extension.putPositiveInt
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.toEnum
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.synthetic.main.fragment_wallet_id_verification.view.*

class WalletIdVerificationFragment : BaseFragment<WalletIdVerificationFragment.Navigable, Unit>() {
    // Saved in the instance state with putEnum and read back with toEnum.
    enum class Type {
        DriversLicense,
        Passport
    }

    // The host supplies images on request and receives the finish signal; the keys it returns come
    // back through onGetImages.
    interface Navigable : INavigable {
        fun walletIdVerificationFragmentGetImages(walletIdVerificationFragment: WalletIdVerificationFragment, imagesCount: Number)
        fun walletIdVerificationFragmentDidFinish(walletIdVerificationFragment: WalletIdVerificationFragment)
    }

    // The setter mirrors the key into the upload view only while driver's license is selected, so
    // keys for the other type are kept but hidden until the type switches back.
    private var driversLicenseCacheKey1: String? = null
        set(value) {
            field = value
            if (type == Type.DriversLicense)
                view.ivUpload1.cacheKey = value
        }
    private var driversLicenseCacheKey2: String? = null
        set(value) {
            field = value
            if (type == Type.DriversLicense)
                view.ivUpload2.cacheKey = value
        }
    // Passport uses only the first upload slot.
    private var passportCacheKey: String? = null
        set(value) {
            field = value
            if (type == Type.Passport)
                view.ivUpload1.cacheKey = value
        }
    // The hint view is changed only when leaving null, so after null to Passport shows it, a later
    // switch to driver's license leaves it as the user left it.
    private var type: Type? = null
        private set(value) {
            if (field == null)
                view.vHint.visibleOrGone(value != null)
            field = value

            if (value != null)
                when (value) {
                    Type.DriversLicense -> {
                        view.btnDriverLicense.style(Widget.Paperclip.Button::tertiary)
                        view.btnPassport.style(Widget.Paperclip.Button::stroked)
                        view.tvTypeHint.setText(R.string.wallet_id_verification_description_driver_license.stringFromResId())
                        view.ivUpload2.visibleOrGone(true)
                    }
                    Type.Passport -> {
                        view.btnDriverLicense.style(Widget.Paperclip.Button::stroked)
                        view.btnPassport.style(Widget.Paperclip.Button::tertiary)
                        view.tvTypeHint.setText(R.string.wallet_id_verification_description_passport.stringFromResId())
                        view.ivUpload2.visibleOrGone(false)
                    }
                }
            view.tvTypeHint.visibleOrGone(value != null)
            view.tvSelectHint.visibleOrGone(value == null)
            view.vUpload.visibleOrGone(value != null)

            // This reads the field just assigned, so the slots are reloaded with the stored keys
            // of the new type; passport leaves slot two empty.
            when (type) {
                null -> {
                    view.ivUpload1.cacheKey = null
                    view.ivUpload2.cacheKey = null
                }

                Type.DriversLicense -> {
                    view.ivUpload1.cacheKey = driversLicenseCacheKey1
                    view.ivUpload2.cacheKey = driversLicenseCacheKey2
                }

                Type.Passport -> {
                    view.ivUpload1.cacheKey = passportCacheKey
                    view.ivUpload2.cacheKey = null
                }
            }
            // Switching type can make the button valid or invalid without any image change.
            setConfirmEnabled()
        }

    private val paymentService = Service[IPaymentService::class.java]

    // Slot, 0 or 1, whose image request is pending; null when none is pending. It is saved so a
    // reply arriving after recreation still reaches the right slot.
    private var editingImageIndex: Int? = null

    override val actionBarParams: ActionBarParams =
        ActionBarParams(null, rightButton = ActionBarParams.Image.createClose())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The restoring setters write to view, so this waits until the fragment is resumed. Type
        // is assigned last so its setter loads the restored keys into the slots; with a null
        // bundle every field becomes null.
        lifecycleScope.launchWhenResumed {
            driversLicenseCacheKey1 = savedInstanceState?.getString("driversLicenseCacheKey1", driversLicenseCacheKey1)
            driversLicenseCacheKey2 = savedInstanceState?.getString("driversLicenseCacheKey2", driversLicenseCacheKey2)
            passportCacheKey = savedInstanceState?.getString("passportCacheKey", passportCacheKey)
            editingImageIndex = savedInstanceState?.getPositiveInt("editingImageIndex")
            type = savedInstanceState?.getString("type")?.toEnum<Type>()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("driversLicenseCacheKey1", driversLicenseCacheKey1)
        outState.putString("driversLicenseCacheKey2", driversLicenseCacheKey2)
        outState.putString("passportCacheKey", passportCacheKey)
        outState.putPositiveInt("editingImageIndex", editingImageIndex)
        outState.putEnum("type", type)

        super.onSaveInstanceState(outState)
    }

    // The order matters: setupType runs the type setter once so the views match the current state
    // before the image and confirm handlers are attached.
    override fun setupUI() {
        super.setupUI()

        setupHeader()
        setupType()
        setupImages()
        setupHint()
        setupConfirm()
    }

    private fun setupHeader() {
        view.vHeader.findViewById<TextView>(R.id.tvHeader).text = R.string.wallet_id_verification_header.stringFromResId()
        view.vHeader.findViewById<TextView>(R.id.tvHeader).textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        view.vHeader.findViewById<FrameLayout>(R.id.vDivider).visibleOrGone(false)
    }

    private fun setupType() {
        // Self-assignment only to run the setter and sync the views.
        type = type
        view.btnDriverLicense.setOnClickListener { type = Type.DriversLicense }
        view.btnPassport.setOnClickListener { type = Type.Passport }
    }

    private fun setupImages() {
        // Editing and uploading both request images for the same slot index.
        view.ivUpload1.onEdit = { editImage(0) }
        view.ivUpload1.onUpload = { editImage(0) }
        view.ivUpload1.onDelete = { deleteImage1() }

        view.ivUpload2.onEdit = { editImage(1) }
        view.ivUpload2.onUpload = { editImage(1) }
        view.ivUpload2.onDelete = { deleteImage2() }
    }

    private fun setupHint() {
        view.vHint.text = R.string.wallet_id_verification_hint.stringFromResId()
        view.vHint.setOnClickListener {
            it.visibleOrGone(false, false)
        }
    }

    private fun setupConfirm() {
        // Lets the button follow image changes reported by the upload views themselves.
        view.ivUpload1.onImageChanged = { setConfirmEnabled() }
        view.ivUpload2.onImageChanged = { setConfirmEnabled() }

        view.vConfirm.findViewById<Button>(R.id.btnNext).text = R.string.submit.stringFromResId()
        view.vConfirm.findViewById<Button>(R.id.btnNext).setOnClickListener { save() }
    }

    // Driver's license needs both keys; passport needs one. For example, a license with only key
    // one set stays disabled.
    private fun setConfirmEnabled() {
        view.vConfirm.findViewById<Button>(R.id.btnNext).isEnabled = when (type) {
            null -> false
            Type.DriversLicense -> driversLicenseCacheKey1 != null && driversLicenseCacheKey2 != null
            Type.Passport -> passportCacheKey != null
        }
    }

    // Records the slot first because onGetImages uses it to route the reply. Otherwise one image
    // is asked for: a passport, or a license with at least one side set.
    private fun editImage(index: Int) {
        editingImageIndex = index

        // Both sides of a driver's license are requested at once while neither is set
        val imagesCount = if (type == Type.DriversLicense &&
            driversLicenseCacheKey1 == null &&
            driversLicenseCacheKey2 == null
        )
            2 else 1

        navigable.walletIdVerificationFragmentGetImages(this, imagesCount)
    }

    // A reply with no pending slot is ignored; the index is cleared afterwards so a later reply
    // cannot refill the same slot.
    fun onGetImages(cacheKeys: List<String>) {
        when (editingImageIndex) {
            0 -> onEditedImage1(cacheKeys)
            1 -> onEditedImage2(cacheKeys)
        }
        editingImageIndex = null
    }

    // For a license the first key goes to slot one and the second, or null, to slot two: ["a","b"]
    // fills both, ["a"] sets slot one and empties slot two.
    private fun onEditedImage1(cacheKeys: List<String>) {
        val cacheKey1 = cacheKeys.firstOrNull()
        val cacheKey2 = cacheKeys.drop(1).firstOrNull()

        when (type) {
            Type.DriversLicense -> {
                driversLicenseCacheKey1 = cacheKey1
                driversLicenseCacheKey2 = cacheKey2
            }

            Type.Passport -> {
                passportCacheKey = cacheKey1
            }
            null -> {}
        }
    }

    // Slot two matters only for a license. Two keys, as requested when both sides were empty, fill
    // both slots. A single key goes to slot one if that is still empty, otherwise to slot two. An
    // empty list changes nothing.
    private fun onEditedImage2(cacheKeys: List<String>) {
        if (type != Type.DriversLicense)
            return

        if (cacheKeys.size == 2) {
            driversLicenseCacheKey1 = cacheKeys.first()
            driversLicenseCacheKey2 = cacheKeys.drop(1).first()
        } else {
            if (driversLicenseCacheKey1 == null)
                cacheKeys.firstOrNull()?.let { driversLicenseCacheKey1 = it }
            else
                cacheKeys.firstOrNull()?.let { driversLicenseCacheKey2 = it }
        }
    }

    // Deleting leaves no gap, so a lone remaining image always sits in slot one.
    private fun deleteImage1() {
        when (type) {
            Type.DriversLicense -> {
                // The second image moves into the first slot
                driversLicenseCacheKey1 = driversLicenseCacheKey2
                driversLicenseCacheKey2 = null
            }

            Type.Passport -> {
                passportCacheKey = null
            }
            null -> {}
        }
    }

    // Only the second license image is cleared; slot one stays.
    private fun deleteImage2() {
        if (type != Type.DriversLicense)
            return

        driversLicenseCacheKey2 = null
    }

    // The not-null assertions rely on setConfirmEnabled, which enables this action only when these
    // keys are set; with no type nothing is sent.
    private fun save() {
        val cacheKeys = mutableListOf<String>()

        // Keys are sent in slot order, slot one before slot two.
        when (type ?: return) {
            Type.DriversLicense -> {
                cacheKeys.add(driversLicenseCacheKey1!!)
                cacheKeys.add(driversLicenseCacheKey2!!)
            }

            Type.Passport -> {
                cacheKeys.add(passportCacheKey!!)
            }
        }

        // finishAsync runs inside the response callback before the dialog, so the async state ends
        // before the user is asked to confirm.
        startAsync {
            paymentService.uploadPaymentsAccountIdentityProof(cacheKeys, safeResponse { _: Unit ->
                finishAsync()

                Dialogs.show(
                    activity,
                    R.string.wallet_setup_proof_alert_header.stringFromResId(),
                    R.string.wallet_setup_proof_alert_description.stringFromResId(),
                    fullButton = NamedFun(R.string.wallet_setup_proof_alert_confirm.stringFromResId()) {
                        // The host is told only when the dialog button is pressed, not as soon as
                        // the upload returns.
                        navigable.walletIdVerificationFragmentDidFinish(this)
                    },
                    cancelable = true
                )
            })
        }
    }

    override val layoutResourceId get() = R.layout.fragment_wallet_id_verification
}
