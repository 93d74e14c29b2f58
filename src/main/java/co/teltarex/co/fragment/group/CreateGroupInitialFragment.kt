/*
 * Collects the first step of group creation: a group image, a name of at most 70 characters and a
 * closed or public choice, which the Next button hands to the navigable. cacheKey and isPublic are
 * the shared state. They survive recreation through the saved-instance bundle and are read both
 * when the views are built and when the button is validated. Image picking is left to the
 * navigable, and the fragment only learns of an image through setImage. The button is enabled only
 * while an image key exists and the name is non-empty, so the click handler can force-unwrap
 * cacheKey.
 */
package co.teltarex.co.fragment.group

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import co.teltarex.co.view.input.RemainingInputView
import com.google.android.material.card.MaterialCardView

class CreateGroupInitialFragment : BaseFragment<CreateGroupInitialFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun createGroupInitialFragmentDidFinish(
            createGroupInitialFragment: CreateGroupInitialFragment,
            name: String,
            cacheKey: String,
            isPublic: Boolean
        )

        fun createGroupInitialFragmentAddImage(createGroupInitialFragment: CreateGroupInitialFragment)
    }

    override val actionBarParams = ActionBarParams(R.string.groups_create_title.stringFromResId())
    override val layoutResourceId = R.layout.fragment_create_group_initial

    private var cacheKey: String? = null
    private var isPublic = false
    private lateinit var rowController: ItemListController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the bundle is null, so there is no image yet and the group starts as
        // closed.
        cacheKey = savedInstanceState?.getString("cacheKey")
        isPublic = savedInstanceState?.getBoolean("public") ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read in onCreate, or the image and privacy choice are
        // lost on recreation.
        outState.putString("cacheKey", cacheKey)
        outState.putBoolean("public", isPublic)

        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        setupImage()
        setupInput()
        // setupRows initialises the lateinit rowController, which the button's click handler reads
        // later.
        setupRows()
        setupButton()
    }

    // image
    private fun setupImage() {
        // set the image
        cacheKey?.let { setImage(it) }

        // set the click
        view!!.findViewById<MaterialCardView>(R.id.layoutAddPhoto).setOnClickListener {
            navigable.createGroupInitialFragmentAddImage(this)
        }
    }

    /**
     * Public so that the navigable can deliver a picked image. It needs the view to exist. It
     * removes the card stroke and hides the placeholder label, then revalidates, because an image
     * is one of the two conditions for enabling Next.
     */
    fun setImage(cacheKey: String) {
        this.cacheKey = cacheKey
        view!!.findViewById<ImageView>(R.id.ivImage).setCachedImage(cacheKey)
        view!!.findViewById<MaterialCardView>(R.id.layoutAddPhoto).strokeWidth = 0.dp
        view!!.findViewById<TextView>(R.id.tvImage).visibleOrGone(false)

        validateButton()
    }

    // input
    private fun setupInput() {
        view!!.findViewById<RemainingInputView>(R.id.vInput).apply {
            etInput.hint = R.string.group_create_name_hint.stringFromResId()
            setMaxLength(70)
        }

        view!!.findViewById<RemainingInputView>(R.id.vInput).setOnTextChanged {
            validateButton()
        }
    }

    private fun validateButton() {
        view!!.findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button)
            .apply {
                // validate
                val nameLength =
                    view!!.findViewById<RemainingInputView>(R.id.vInput).etInput.text?.length ?: 0
                // For example, an image with the name "" stays disabled, while an image with "A"
                // is enabled. A null text counts as length 0.
                val enabled = (cacheKey != null) && (nameLength > 0)

                setEnabledAnimated(enabled)
            }
    }

    // rows
    private fun setupRows() {
        rowController = ItemListController(view!!.findViewById<LinearLayout>(R.id.controlLayout))
        // Single mode keeps exactly one of the two rows checked. The closed row is index 0 and the
        // public row is index 1.
        rowController.checkMode = ItemListController.CheckMode.Single
        rowController.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
                mainText = Group.Privacy.CLOSED.named,
                description = Group.Privacy.CLOSED.description,
                isChecked = !isPublic,
            ) {
                // The initial check states mirror the restored isPublic, so a recreated screen
                // shows the earlier choice.
                isPublic = false
            },
        )
        rowController.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
                mainText = Group.Privacy.PUBLIC.named,
                description = Group.Privacy.PUBLIC.description,
                isChecked = isPublic,
            ) {
                isPublic = true
            },
        )
    }

    // button
    private fun setupButton() {
        view!!.findViewById<View>(R.id.bottomButtons)
            .findViewById<Button>(R.id.button).apply {
                text = R.string.next.stringFromResId()

                setOnClickListener {
                    // Reads the public row's state directly, which depends on PUBLIC having been
                    // added second.
                    isPublic = rowController.doubleCheckRows[1].second.isChecked

                    // The cacheKey!! unwrap holds because validateButton keeps the button disabled
                    // while cacheKey is null.
                    navigable.createGroupInitialFragmentDidFinish(
                        this@CreateGroupInitialFragment,
                        view!!.findViewById<RemainingInputView>(R.id.vInput).etInput.text.toString(),
                        cacheKey!!,
                        isPublic
                    )
                }
            }

        // Sets the initial state. On a fresh start it is disabled because there is no image key.
        validateButton()
    }
}
