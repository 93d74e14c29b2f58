/*
 * Shows the cached categories in a two-column staggered grid during sign-up and lets the user
 * toggle any of them. Tapped ids collect in selectedIds, which is kept across recreation through
 * the saved-instance bundle. Row binding reads selectedIds to dim the image and show the check
 * box, and taps flip that state with a short animation. The next button sends the selection as
 * integers to the user service and reports finishing only from the response. Skipping, or pressing
 * next with nothing chosen, finishes at once.
 */
package co.teltarex.co.fragment.login

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.dimensionInPxFromResId
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Category
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.CustomStaggeredGridLayoutManager
import co.teltarex.co.view.ItemOffsetDecoration

import kotlin.reflect.KClass

class SignedUpPreferredItemsFragment : BaseListFragment<Category, ModelAdapterViews.PreferredItemCategory, SignedUpPreferredItemsFragment.Navigable, Unit>() {

    /**
     * Host callbacks: close comes from the action bar's close image; finish comes from skip, from
     * next with no selection, or from the save response.
     */
    interface Navigable : INavigable {

        fun signedUpPreferredItemsFragmentDidClose(fragment: SignedUpPreferredItemsFragment)
        fun signedUpPreferredItemsFragmentDidFinish(fragment: SignedUpPreferredItemsFragment)

    }

    override val actionBarParams =
        ActionBarParams(null, ActionBarParams.Image.createClose {
            navigable.signedUpPreferredItemsFragmentDidClose(this)
        })
    override val layoutResourceId: Int
        get() = R.layout.fragment_signed_up_preferred_items
    override val layoutManager: RecyclerView.LayoutManager
        get() = CustomStaggeredGridLayoutManager(2, RecyclerView.VERTICAL)

    /**
     * Category ids in tap order. onDataTap checks contains before adding, so taps never add the
     * same id twice.
     */
    internal val selectedIds = mutableListOf<String>()
    private val userManager = Manager.get(IUserManager::class.java)
    internal val userService = Service.get(IUserService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on recreation; a missing key gives null and leaves the list empty.
        if (savedInstanceState != null) {
            savedInstanceState.getStringArray("selectedIds")
                ?.let {
                    selectedIds.addAll(it)
                }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored as a String array under the same key that onCreate reads back.
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())

        super.onSaveInstanceState(outState)
    }

    override fun handleBackPress(): Boolean {
        return true
    }

    override fun setupUI() {
        super.setupUI()

        val header = requireView().findViewById<FrameLayout>(R.id.vHeader)

        val tvHeader = header.findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = R.string.signed_up_preferred_items_header.stringFromResId()
        val tvHeaderDescription = header.findViewById<TextView>(R.id.tvDescription)
        tvHeaderDescription.text =
            R.string.signed_up_preferred_items_description.stringFromResId()

        requireView().findViewById<Button>(R.id.bLeft).setText(R.string.skip)
        requireView().findViewById<Button>(R.id.bRight).setText(R.string.next)

        requireView().findViewById<Button>(R.id.bLeft).setOnClickListener {
            navigable.signedUpPreferredItemsFragmentDidFinish(this)
        }
        requireView().findViewById<Button>(R.id.bRight).setOnClickListener {
            onConfirm()
        }

        val spaceDecoration = ItemOffsetDecoration(R.dimen.margin_default.dimensionInPxFromResId())
        // Swaps the list's first item decoration for one spaced by margin_default.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .removeItemDecorationAt(0)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(spaceDecoration)

        val smallMargin = R.dimen.margin_small.dimensionInPxFromResId()
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Small margin on left, top and right, while the existing bottom padding is kept.
        rv.setPadding(
            smallMargin,
            smallMargin,
            smallMargin,
            rv.paddingBottom
        )
    }

    /**
     * Rows are recycled, so the click listener is set again on each bind to capture the current
     * model. The selection look is also set in both branches, or a row would keep the previous
     * item's alpha and check box.
     */
    override fun setRowData(
        vh: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.PreferredItemCategory>,
        model: Category,
        position: Int
    ) {
        vh.views.rootView.findViewById<TextView>(R.id.lblName)
            .text = model.name
        vh.views.rootView.findViewById<ImageView>(R.id.ivImage)
            .setImageUrl(model.imageUrl)

        vh.views.rootView.setOnClickListener {
            onDataTap(vh, model)
        }

        // Selected rows show image alpha 0.3 and a visible check box, the same end state that
        // onDataTap animates to.
        if (selectedIds.contains(model.id)) {
            vh.views.rootView.findViewById<ImageView>(R.id.ivImage)
                .alpha = 0.3f
            vh.views.rootView.findViewById<CheckBox>(R.id.checkBox)
                .visibleOrInvisible(true)
        } else {
            vh.views.rootView.findViewById<ImageView>(R.id.ivImage)
                .alpha = 1f
            vh.views.rootView.findViewById<CheckBox>(R.id.checkBox)
                .visibleOrInvisible(false)
        }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<Category>>) {
        // Categories are cached locally, so they are all served on the first page
        if (skip == 0) {
            response.onResponse(userManager.categories)
        } else {
            // Any non-zero skip gets an empty list, so later pages add nothing.
            response.onResponse(emptyList())
        }
    }

    override val viewClass: KClass<ModelAdapterViews.PreferredItemCategory>
        get() = ModelAdapterViews.PreferredItemCategory::class
    /**
     * Both texts are empty strings.
     */
    override val emptyDataViewConfiguration: EmptyDataViewConfiguration
        get() = EmptyDataViewConfiguration(
            "",
            ""
        )

    /**
     * An empty selection finishes without any network call.
     */
    private fun onConfirm() {
        if (selectedIds.isEmpty()) {
            navigable.signedUpPreferredItemsFragmentDidFinish(this)
            return
        }
        startAsync {
            userService.editMiscInfo(
                favouriteCategories = selectedIds.mapNotNull {
                    it.toIntOrNull()
                }.toTypedArray(),
                response = safeResponse {
                    finishAsync()
                    navigable.signedUpPreferredItemsFragmentDidFinish(this)
                }
            )
        }
    }

    /**
     * Toggles one category. The image fades over 150 ms to the same alpha that setRowData applies,
     * so a later rebind shows no jump.
     */
    private fun onDataTap(
        vh: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.PreferredItemCategory>,
        model: Category
    ) {
        if (!selectedIds.contains(model.id)) {
            selectedIds.add(model.id)
            vh.views.rootView.findViewById<ImageView>(R.id.ivImage)
                .animate()
                .alpha(0.3f)
                .setDuration(150)
            vh.views.rootView.findViewById<CheckBox>(R.id.checkBox)
                .visibleOrInvisible(true)
        } else {
            selectedIds.remove(model.id)
            vh.views.rootView.findViewById<ImageView>(R.id.ivImage)
                .animate()
                .alpha(1f)
                .setDuration(150)
            vh.views.rootView.findViewById<CheckBox>(R.id.checkBox)
                .visibleOrInvisible(false)
        }
    }

}
