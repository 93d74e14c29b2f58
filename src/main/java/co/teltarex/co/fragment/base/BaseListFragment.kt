/*
 * Shows a remotely loaded, paged list in a RecyclerView, with a configurable placeholder for when
 * there is no data. onCreate builds the adapter and a RecyclerViewManager and wires the manager's
 * callbacks to this fragment's hooks. setupUI then inflates the placeholder and hands the
 * RecyclerView to the manager. Loading is started from onResume, or from onThisAsPageSelected when
 * the fragment is a page. Subclasses supply the row view class, row binding, the remote fetch and
 * the placeholder configuration.
 */
package co.teltarex.co.fragment.base

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseSupportView
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseViewHolder
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.utils.Event
import co.teltarex.co.view.RecyclerViewManager

import kotlin.reflect.KClass

abstract class BaseListFragment<TModel : IHasId, TViews : ModelAdapterViews, TNavigable : INavigable, TParam> : BaseFragment<TNavigable, TParam>() {

    /**
     * Fired from the manager's scroll callback with the model, position and y it reports, wrapped
     * in ScrollParams.
     */
    val onScrolled = Event<ScrollParams<TModel>>()
    open val refreshDataOnResume = true
    open var footer: BaseSupportView<ModelAdapterViews>? = null
    open var header: BaseSupportView<ModelAdapterViews>? = null
    /**
     * Only read when refreshDataOnResume is false, and cleared after the first reset, so that
     * reset happens once per fragment instance.
     */
    protected open var resetDataOnResume = true

    /**
     * Becomes true when the first load is requested, so only that first load passes
     * showLoadingIndicator = true.
     */
    private var dataInitialized = false
    private lateinit var emptyDataView: View
    private var adapter: BaseRecyclerAdapter<TModel, TViews>? = null

    open var recyclerViewManager: RecyclerViewManager<TModel, TViews>? = null

    /**
     * Delegates to the adapter, which exists only after onCreate. Before that, a set is silently
     * dropped and a get returns a no-op lambda.
     */
    open var onViewRecycledCallback: (BaseViewHolder<out TViews>) -> Unit
        get() = adapter?.onViewRecycledCallback ?: {}
        set(value) {
            adapter?.onViewRecycledCallback = value
        }

    open val itemDecorator: RecyclerView.ItemDecoration? = null
    open val layoutManager: RecyclerView.LayoutManager? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is created in onCreate and outlives the view, so it is detached here to stop
        // the old RecyclerView from staying attached to it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Pages skip this path and load in onThisAsPageSelected instead, so a page is not loaded
        // twice.
        if (!isPage && accessAllowed) {
            refreshData(showLoadingIndicatorOnInit = !dataInitialized)
        }
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        if (accessAllowed) {
            refreshData(showLoadingIndicatorOnInit = !dataInitialized)
        }
    }

    /**
     * With refreshDataOnResume, every call refreshes. Otherwise only the first call reloads from
     * the start with reset, and later calls do nothing. If the manager is null, nothing runs and
     * dataInitialized stays false.
     */
    private fun refreshData(showLoadingIndicatorOnInit: Boolean = false) {
        if (refreshDataOnResume) {
            recyclerViewManager?.run {
                dataInitialized = true
                refreshData(showLoadingIndicator = showLoadingIndicatorOnInit)
            }
        } else if (resetDataOnResume) {
            // One-time reload of the data from the start
            recyclerViewManager?.run {
                dataInitialized = true
                getData(true, reset = true, refresh = false)
                resetDataOnResume = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Header and footer are read once here. Later changes must go through updateHeader or
        // updateFooter to reach the adapter.
        adapter = BaseRecyclerAdapter(viewClass, { viewHolder, model, position ->
            setRowData(viewHolder, model, position)
        }, header = header, footer = footer)
        // Pushes the getter's value into the new adapter, which matters when a subclass overrides
        // the getter.
        adapter!!.onViewRecycledCallback = onViewRecycledCallback

        // The manager owns fetching and paging and calls back into this fragment. Fetch errors are
        // shown as a toast.
        recyclerViewManager = RecyclerViewManager(
                adapter = adapter!!,
                getRemoteData = { skip: Int, limit: Int, response: Response<in List<TModel>> -> getRemoteDataInternal(skip, limit, response) },
                gotEmptyData = { gotEmptyData() },
                showLoading = { showLoading() },
                hideLoading = { hideLoading() },
                showError = { toast(it) },
                onScrolled = { model, position, y -> onScrolled(ScrollParams(model, position, y)) },
                gotNonEmptyData = { gotNonEmptyData() },
                onSwipeRefreshInvoked = { onSwipeRefreshInvoked() })
    }

    private fun getRemoteDataInternal(skip: Int, limit: Int, response: Response<in List<TModel>>) {
        getRemoteData(skip, limit, response)
    }

    override fun setupUI() {
        super.setupUI()
        // Must run before onCreateView, because getEmptyView reads the lateinit emptyDataView.
        inflateEmptyView()
        recyclerViewManager?.onCreateView(
                recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView),
                emptyDataView = { getEmptyView(emptyDataViewConfiguration) },
                manager = layoutManager)
        itemDecorator?.let { requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(it) }
    }

    private fun inflateEmptyView() {
        // The advanced layout is only needed when an image is shown
        requireView().findViewById<ViewStub>(R.id.vEmptyData).layoutResource = if (emptyDataViewConfiguration.imageResourceId == null) R.layout.layout_empty_data_simple else R.layout.layout_empty_data_advanced
        (requireView().findViewById<ViewStub>(R.id.vEmptyData)).inflate().let {
            emptyDataView = it
            // Invisible keeps it laid out but hidden until the manager asks for it.
            it.visibleOrInvisible(false)
        }
    }

    /**
     * The defaults for backgroundColor and centering are resolved when the configuration is
     * constructed.
     */
    data class EmptyDataViewConfiguration(val headerText: String,
                                          val descriptionText: String,
                                          val buttonText: String? = null,
                                          val buttonAction: (() -> Unit)? = null,
                                          val imageResourceId: Int? = null,
                                          val backgroundColor: Int = R.attr.bgColorPrimary.colorFromAttrId(),
                                          val verticallyCentered: Boolean = true,
                                          val smallImage: Boolean = false)

    /**
     * Reconfigures and returns the single inflated placeholder, not a new view. Each call only
     * adds to it: the button is never hidden again, and an image set earlier stays if
     * imageResourceId is later null.
     */
    private fun getEmptyView(configuration: EmptyDataViewConfiguration): View {
        emptyDataView.run {
            val tvHeader = findViewById<TextView>(R.id.tvHeader)
            val tvDescription = findViewById<TextView>(R.id.tvDescription)
            val container = findViewById<View>(R.id.container)

            tvHeader.text = configuration.headerText
            tvDescription.text = configuration.descriptionText

            // The button text comes from buttonText. A null buttonAction leaves the button
            // visible, but a click does nothing.
            configuration.buttonText?.let {
                val bAction = findViewById<Button>(R.id.button)
                bAction.text = configuration.buttonText
                bAction.setOnClickListener { configuration.buttonAction?.invoke() }
                bAction.visibleOrGone(true)
            }

            configuration.imageResourceId?.let {
                val img = findViewById<ImageView>(R.id.imgEmpty)
                img.setImageResource(it)
                // Converts fixed sizes to pixels via dp; for example, 120.dp on a 2x density
                // screen gives a 240 px height.
                if (configuration.smallImage) {
                    (img.layoutParams as LinearLayout.LayoutParams).let {
                        it.height = 120.dp
                        it.leftMargin = 48.dp
                        it.rightMargin = 48.dp
                        it.bottomMargin = 16.dp
                        img.layoutParams = it
                    }
                }
            }

            (container.layoutParams as? RelativeLayout.LayoutParams)?.let {
                if (configuration.verticallyCentered) {
                    it.addRule(RelativeLayout.CENTER_IN_PARENT)
                } else {
                    it.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    // Without centering, the content sits at the top with a 16dp gap.
                    it.topMargin = 16.dp
                }
                container.layoutParams = it
            }

            emptyDataView.setBackgroundColor(configuration.backgroundColor)
        }
        return emptyDataView
    }

    fun updateHeader(header: BaseSupportView<ModelAdapterViews>?) {
        // Posted to the RecyclerView's queue so the change runs after the current layout pass.
        // notifyDataSetChanged then rebinds every row. The view must exist when this is called.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
            this.header = header
            adapter?.header = header
            adapter?.notifyDataSetChanged()
        }
    }

    fun updateFooter(footer: BaseSupportView<ModelAdapterViews>?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
            this.footer = footer
            adapter?.footer = footer
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * By default, forwards to the page parameters, but only if this fragment implements IPage.
     */
    open fun onSwipeRefreshInvoked() {
        ((this as? IPage)?.pageParams)?.onSwipeRefreshInvoked()
    }

    /**
     * Both default to the overlay loader and can be overridden, for example to use an inline
     * indicator.
     */
    protected open fun showLoading() = showOverlayLoading()
    protected open fun hideLoading() = hideOverlayLoading()

    abstract val emptyDataViewConfiguration: EmptyDataViewConfiguration
    override val layoutResourceId get() = R.layout.fragment_base_list
    abstract fun getRemoteData(skip: Int, limit: Int, response: Response<in List<TModel>>)
    abstract val viewClass: KClass<TViews>
    open fun gotEmptyData() {}
    open fun gotNonEmptyData() {}
    abstract fun setRowData(viewHolder: BaseViewHolder<out TViews>, model: TModel, position: Int)

    /**
     * The payload of onScrolled.
     */
    data class ScrollParams<TModel : IHasId>(val model: TModel, val atPosition: Int, val y: Int)
}
