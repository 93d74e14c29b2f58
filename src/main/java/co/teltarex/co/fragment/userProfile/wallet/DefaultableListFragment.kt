package co.teltarex.co.fragment.userProfile.wallet

import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.IDefault
import co.teltarex.co.model.interfaces.IHasId

/**
 * Base fragment which does have header and some behavior to show one defaultable entity in the header
 * and all entities in the list after that.
 */
abstract class DefaultableListFragment<TModel, TViews : ModelAdapterViews, TNavigable : INavigable, TInput>
    : BaseListFragment<TModel, TViews, TNavigable, TInput>() where TModel : IHasId, TModel : IDefault {

    // region: fields

    /**
     * Default of entity of this fragment
     */
    private var defaultModel: TModel? = null

    /**
     * Data count of the list (adds the default model if exists and its not in the list already)
     */
    protected val dataCount: Int
        get() {
            // Example: 3 rows in the list plus a default shown only in the header gives 4.
            var count = recyclerViewManager?.data?.size ?: 0

            // Increase count if default model is not in the list

            defaultModel?.let { defaultModel ->

                recyclerViewManager?.data?.also {

                    // Relies on TModel equality to tell whether the default is already a row.
                    if (!it.contains(defaultModel)) {

                        count++
                    }
                }
            }

            return count
        }

    // endregion: fields

    override fun setupUI() {
        super.setupUI()

        view!!.findViewById<RecyclerView>(R.id.recyclerView).setDivider(R.drawable.divider_list_big)
    }

    /**
     * Gets remote models using [skip], [limit] info and returns them in [response].
     * The first model which is [IDefault.isDefault] is a default model of this collection.
     */
    abstract fun getRemoteDefaultableData(skip: Int, limit: Int, response: Response<in List<TModel>>)

    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<TModel>>) {

        // Everything loads on the first page, so any later page returns empty and paging stops.
        if (skip != 0) {

            // We do not have pagination here

            response.onResponse(emptyList())

            return
        }

        // Example: 3 models, 1 default: the list gets the 2 others and the header gets the default
        // with count 3. A single model stays in the list even when it is the default.
        getRemoteDefaultableData(skip, limit, Response(onResponse = { defaultableModels ->

            defaultModel = defaultableModels.firstOrNull { it.isDefault }

            val others = defaultableModels.filter { !it.isDefault }

            val models = arrayListOf<TModel>()

            if (defaultableModels.size == 1) {

                // Only one model. Show it in the list.

                models.addAll(defaultableModels)
            } else {

                // Show in list only not default ones

                models.addAll(others)
            }

            setHeader(defaultableModels.size)

            response.onResponse(models)
        }, onError = response.onError))
    }

    abstract fun setDefaultRowData(views: TViews, model: TModel)

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out TViews>, model: TModel, position: Int) {

        // Unchecked cast; the row views are assumed to be TViews.
        setDefaultRowData(viewHolder.views as TViews, model)
    }

    // region: operations

    /**
     * Makes the provided model as default and replaces default in the list
     */
    fun makeDefaultModel(model: TModel) {

        // Remove previous default

        defaultModel?.also { defaultModel ->

            defaultModel.isDefault = false

            // Add it to the list

            recyclerViewManager?.insertData(defaultModel, 0)

            // Remove the entity which becomes default from the list.

            recyclerViewManager?.removeData(model)
        } ?: run {

            // No previous default: take the new default out of the list unless it is the only row.

            if ((recyclerViewManager?.data?.size ?: 0) > 1) {

                recyclerViewManager?.removeData(model)
            }
        }

        model.isDefault = true

        defaultModel = model

        // The count adds the default shown in the header when it is not a list row. Example: 2 rows,
        // old default inserted makes 3, new default removed makes 2, so the count is 3.
        val entitiesCount = dataCount

        setHeader(entitiesCount)
    }

    /**
     * Removes the provided model from data set
     */
    fun deleteModel(model: TModel) {

        // The list cannot pick a new default itself, so deleting the default reloads everything.
        if (model.isDefault) {

            // Reload the whole list when the default model is removed

            recyclerViewManager?.getData(true, true)
        } else {

            // Remove from the list

            recyclerViewManager?.removeData(model)

            // Add the default model to the list if there are no more models there

            if (recyclerViewManager?.data?.size == 0) {

                // When the last other row goes, the default moves into the list so it stays
                // visible; the count of 1 then hides the header's default section.
                defaultModel?.also { defaultModel ->

                    recyclerViewManager?.addData(listOf(defaultModel), true)

                    val entitiesCount = recyclerViewManager?.data?.size ?: 0

                    setHeader(entitiesCount)
                }
            }
        }
    }

    // endregion: operations

    // region: sets

    /**
     * Sets header of the list according to the current state of the fragment
     * @param addressesCount count of model of the list (the count will be different if there is a default in the list and
     *          it will be a single element in this fragment, because all not default are in the list)
     */
    private fun setHeader(addressesCount: Int) {

        val defaultModel = this.defaultModel

        // No default or no entities means no header at all.
        if (defaultModel == null || addressesCount == 0) {

            // Remove the header

            updateHeader(null)
        } else {

            // Update the header according to the provided data

            updateHeader(BaseRecyclerAdapter.BaseSupportView.createHeader(ModelAdapterViews.DefaultableHeader::class) {

                // With one model it is already a list row, so the default section is hidden and
                // the list is titled with headerDefault.
                if (addressesCount == 1) {

                    // Only one model is available. Hide the default section.

                    it.views.vDefault.visibleOrGone(false)

                    it.views.tvHeaderOther.text = headerDefault
                } else {

                    // Both default section and list section are available

                    it.views.vDefault.visibleOrGone(true)

                    it.views.tvHeaderDefault.text = headerDefault

                    // The default row is built anew on each header update.
                    val defaultViews = ModelAdapterViews.get(viewClass, it.views.vEntityContainer) as TViews

                    // Clears earlier default rows so repeated setHeader calls do not stack them.
                    it.views.vEntityContainer.removeAllViews()

                    it.views.vEntityContainer.addView(defaultViews.rootView)

                    setDefaultRowData(defaultViews, defaultModel)

                    // Show list section header

                    it.views.tvHeaderOther.text = headerOthers
                }
            })
        }
    }

    /**
     * Header of default model
     */
    abstract val headerDefault: String

    /**
     * Header of other models of this fragment
     */
    abstract val headerOthers: String

    // endregion: sets
}
