/*
 * Shows a search-filter screen that keeps one FilterParams per result type (items, groups, users)
 * and exposes the one for the selected type through the filters property. onCreate restores all
 * three from saved state, or builds them from the incoming param, before setupUI builds each
 * section. Each section writes straight into whichever filter is current when its callback fires.
 * Switching type rebinds the type-dependent sections and redoes visibility. The university
 * checkbox writes to all three filters, the bottom button hands the current filter to the
 * navigable, and the clear action replaces the selected type's filter with a fresh one.
 */
package co.teltarex.co.fragment.feed.search

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import co.teltarex.co.R
import co.teltarex.co.extension.afterFocusChanged
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.putEnum
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.toEnum
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Item
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.Widget
import co.teltarex.co.view.input.InputView

import com.google.android.material.button.MaterialButton
import com.nex3z.flowlayout.FlowLayout

import kotlinx.android.synthetic.main.fragment_filters.*

class FiltersFragment : BaseFragment<FiltersFragment.Navigable, FilterParams>() {

    override val nonSignedUserAccessAllowed = true

    // The left button closes the screen; the clear button resets the filter through clearFilters.
    override val actionBarParams: ActionBarParams = ActionBarParams(
        leftButton = ActionBarParams.Image.createClose(),
        clearButton = ActionBarParams.Button(onClick = { clearFilters() })
    )

    private val userManager = Manager.get(IUserManager::class.java)

    // The button lists let selection styles be redrawn in bulk; additionalViews is emptied and
    // refilled whenever setupAdditionalSection runs.
    private val filtersViews = mutableListOf<MaterialButton>()
    private val conditionsViews = mutableListOf<MaterialButton>()
    private val additionalViews = mutableListOf<MaterialButton>()

    // All four are assigned in onCreate, so filters must not be read before onCreate has run.
    private lateinit var itemFilter: FilterParams
    private lateinit var groupFilter: FilterParams
    private lateinit var userFilter: FilterParams
    private lateinit var selectedType: FilterParams.Type

    // Reads follow selectedType, but the private setter routes by value.type, so assigning a
    // filter never changes which type is read; for example, a GROUPS clone replaces groupFilter
    // even while ITEMS is selected.
    var filters: FilterParams
        get() = when (selectedType) {
            FilterParams.Type.ITEMS -> itemFilter
            FilterParams.Type.GROUPS -> groupFilter
            FilterParams.Type.USERS -> userFilter
        }
        private set(value) {
            when (value.type) {
                FilterParams.Type.ITEMS -> itemFilter = value
                FilterParams.Type.GROUPS -> groupFilter = value
                FilterParams.Type.USERS -> userFilter = value
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // param is required to be non-null here, and its keyword seeds all three filters.
        val keyword = param!!.keyword
        itemFilter = savedInstanceState?.getParcelable("itemFilter") ?: FilterParams(keyword, FilterParams.Type.ITEMS)
        groupFilter = savedInstanceState?.getParcelable("groupFilter") ?: FilterParams(keyword, FilterParams.Type.GROUPS)
        userFilter = savedInstanceState?.getParcelable("userFilter") ?: FilterParams(keyword, FilterParams.Type.USERS)
        // The saved enum name is turned back into a Type; without saved state the caller's type is
        // selected.
        selectedType = savedInstanceState?.getString("selectedType")?.toEnum(FilterParams.Type::class) ?: param!!.type

        // Only on first creation, the param clone replaces the filter of its own type, so the
        // caller's criteria survive for that type while the other two start blank. myUniOnly is
        // then copied so the university flag matches across types.
        if (savedInstanceState == null) {
            filters = param!!.clone()
            itemFilter.myUniOnly = filters.myUniOnly
            groupFilter.myUniOnly = filters.myUniOnly
            userFilter.myUniOnly = filters.myUniOnly
        }
    }

    // Keys match those read in onCreate; all three filters are saved so switching type keeps each
    // one's criteria across recreation.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("itemFilter", itemFilter)
        outState.putParcelable("groupFilter", groupFilter)
        outState.putParcelable("userFilter", userFilter)
        outState.putEnum("selectedType", selectedType)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        setupTypes()
        setupUni()
        setupLocationSegment()
        setupCategories()
        setupBottom()
        setupPriceFields()
        setupConditions()
        setupAdditionalSection()

        // Runs after every section is built so visibility reflects the selected type.
        showOrHideSections()
    }

    // Adds one button per Type, labelled by its named text. Tapping the already selected type does
    // nothing. Any other tap updates selectedType and then rebinds the sections whose content
    // depends on the type.
    private fun setupTypes() {
        for (type in FilterParams.Type.values()) {
            val button = createSelectableButton(type.named)
            button.setOnClickListener {
                if (type == filters.type) return@setOnClickListener
                selectType(type)
                showOrHideSections()
                setupUni()
                setupAdditionalSection()
                setupCategories()
                setupLocationSegment()
            }
            setSelected(button, type == filters.type)

            flTypes.addView(button)

            filtersViews.add(button)
        }
    }

    // The checkbox shows the current filter's flag, but a change is written to all three filters
    // so the setting is shared across types.
    private fun setupUni() {
        vUniSelect.findViewById<TextView>(R.id.tvText).text = R.string.filter_uni_option.stringFromResId()
        vUniSelect.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_book)
        vUniSelect.findViewById<ImageView>(R.id.ivIcon).visibleOrGone(true)
        vUniSelect.findViewById<CheckBox>(R.id.checkBox).isChecked = filters.myUniOnly
        vUniSelect.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, b ->
            itemFilter.myUniOnly = b
            groupFilter.myUniOnly = b
            userFilter.myUniOnly = b
        }
    }

    private fun setupLocationSegment() {
        // The view is filled from the current filter; the callback writes location and distance
        // and copies the view's useCurrentLocation flag.
        vLocation.setup(filters.location, filters.distance, filters.useCurrentLocation, true)
        vLocation.findViewById<InputView>(R.id.vManualLocation).etInput.afterFocusChanged {
            if (!it) return@afterFocusChanged
            // Scroll so the manual location input is visible when it gains focus
            val location = vLocation.y.toInt() + vLocation.findViewById<InputView>(R.id.vManualLocation).y.toInt()
            scrollView.smoothScrollTo(0, location)
        }
        vLocation.onLocationChanged = { location, distance ->
            filters.location = location
            filters.distance = distance
            filters.useCurrentLocation = vLocation.useCurrentLocation
        }
    }

    private fun setupCategories() {
        // Groups can only be filtered by root categories.
        vChooseCategory.onlyRootCategories = filters.type == FilterParams.Type.GROUPS
        vChooseCategory.setCategory(filters.category)
        // Both callbacks read filters when they fire, so they update the filter of whatever type
        // is selected at that moment.
        vChooseCategory.onChoose = {
            filters.category = it
        }
        vChooseCategory.onUnchoose = {
            filters.category = null
        }
        vChooseCategory.findViewById<FlowLayout>(R.id.flowLayout).setBottomPadding(0)
    }

    private fun setupBottom() {
        vBottomButton.findViewById<Button>(R.id.button).text = R.string.filters_fragment_show_results.stringFromResId()
        vBottomButton.findViewById<Button>(R.id.button).setOnClickListener {
            // Passes the live FilterParams of the selected type, not a copy.
            navigable.filtersFragmentDidFilter(this, filters)
        }
    }

    private fun setupPriceFields() {
        val checkBox = freeMark.findViewById<CheckBox>(R.id.checkBox)
        vMinPrice.setOnTextChanged {
            // toFloatOrNull stores null for empty or unparsable text, so "" clears the bound and
            // "12.5" stores 12.5. Any non-empty minimum unchecks Free.
            filters.priceMin = it.toFloatOrNull()
            if (it.isNotEmpty()) {
                checkBox.isChecked = false
            }
        }
        vMaxPrice.setOnTextChanged {
            filters.priceMax = it.toFloatOrNull()
        }

        freeMark.findViewById<TextView>(R.id.tvFree).text = R.string.filter_price_free.stringFromResId()
        // Checking Free also clears the minimum price and its text and hides the keyboard; the
        // maximum is left as it is.
        checkBox.setOnCheckedChangeListener { _, b ->
            filters.isFree = b
            if (b) {
                filters.priceMin = null
                vMinPrice.etInput.setText("")
                vMinPrice.etInput.clearFocus()
                (activity as AppCompatActivity).hideKeyboard()
            }
        }
        // Set after the listener is attached, so a true value also clears the minimum price.
        checkBox.isChecked = filters.isFree

        // Stored prices are shown formatted without a currency symbol.
        filters.priceMin?.let {
            vMinPrice.etInput.setText(ItemUtils.formatPrice(it.toDouble(), showCurrencySymbol = false))
        }
        filters.priceMax?.let {
            vMaxPrice.etInput.setText(ItemUtils.formatPrice(it.toDouble(), showCurrencySymbol = false))
        }
    }

    // Each condition button toggles its type in the filter's conditionTypes set; the initial style
    // comes from the current membership.
    private fun setupConditions() {
        for (type in Item.ConditionType.values()) {
            val button = createSelectableButton(type.named)
            button.setOnClickListener {
                selectCondition(type, button)
            }
            flConditions.addView(button)

            conditionsViews.add(button)
            setSelected(button, filters.conditionTypes.contains(type))
        }
    }

    private fun setupAdditionalSection() {
        // Only groups get a header text (privacy); the other types get an empty header.
        tvAdditionalSectionHeader.text = when (filters.type) {
            FilterParams.Type.ITEMS -> ""
            FilterParams.Type.GROUPS -> R.string.filters_fragment_privacy.stringFromResId()
            FilterParams.Type.USERS -> ""
        }

        // Clearing first keeps repeated calls after a type switch from stacking duplicate buttons.
        flAdditionalSection.removeAllViews()
        additionalViews.clear()
        when (filters.type) {
            FilterParams.Type.ITEMS -> {
            }
            FilterParams.Type.GROUPS -> {
                for (type in FilterParams.PrivacyType.values()) {
                    val button = createSelectableButton(type.named)
                    setSelected(button, type == filters.privacyType)
                    flAdditionalSection.addView(button)

                    additionalViews.add(button)
                    button.setOnClickListener {
                        selectPrivacy(type)
                    }
                }
            }
            FilterParams.Type.USERS -> {
            }
        }
    }

    // Items show location, category, price and condition sections. Groups show location, category
    // and privacy. The university row depends only on the user manager's flag.
    private fun showOrHideSections() {
        vUni.visibleOrGone(userManager.universityFilterEnabled)
        tvLocation.visibleOrGone(filters.type == FilterParams.Type.ITEMS || filters.type == FilterParams.Type.GROUPS)
        vLocation.visibleOrGone(filters.type != FilterParams.Type.USERS)
        tvCategoryHeader.visibleOrGone(filters.type != FilterParams.Type.USERS)
        vChooseCategory.visibleOrGone(filters.type != FilterParams.Type.USERS)
        tvPrice.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        freeMark.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        tvMin.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        tvMax.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        vMinPrice.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        vMaxPrice.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        tvCondition.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        flConditions.visibleOrGone(filters.type == FilterParams.Type.ITEMS)
        tvAdditionalSectionHeader.visibleOrGone(filters.type != FilterParams.Type.ITEMS)
        flAdditionalSection.visibleOrGone(filters.type != FilterParams.Type.ITEMS)
        tvAdditionalSectionHeader.visibleOrGone(filters.type != FilterParams.Type.ITEMS)
        flAdditionalSection.visibleOrGone(filters.type != FilterParams.Type.ITEMS)
    }

    // The button text is later compared against enum names to decide selection.
    private fun createSelectableButton(name: String) = Widget.Paperclip.MaterialButton.createMedium(requireContext()).apply {
        text = name
    }

    // Matches buttons by comparing their text with type.named, so the type labels must be
    // distinct.
    private fun selectType(type: FilterParams.Type) {
        for (button in filtersViews) {
            setSelected(button, button.text == type.named)
        }
        selectedType = type
    }

    // Toggles membership and restyles only the tapped button.
    private fun selectCondition(type: Item.ConditionType, button: MaterialButton) {
        if (filters.conditionTypes.contains(type)) {
            filters.conditionTypes.remove(type)
            setSelected(button, false)
        } else {
            filters.conditionTypes.add(type)
            setSelected(button, true)
        }
    }

    // Tapping the selected privacy again deselects it. After a deselect, null never equals any
    // button text, so every button shows as unselected.
    private fun selectPrivacy(privacy: FilterParams.PrivacyType) {
        if (filters.privacyType == privacy) {
            filters.privacyType = null
        } else {
            filters.privacyType = privacy
        }
        for (button in additionalViews) {
            setSelected(button, filters.privacyType?.named == button.text)
        }
    }

    // Selected buttons use the primary style and unselected ones the tertiary style.
    private fun setSelected(selectableButton: MaterialButton, isSelected: Boolean) {
        selectableButton.style(if (isSelected) Widget.Paperclip.MaterialButton::primary else Widget.Paperclip.MaterialButton::tertiary)
    }

    // The view resets run first, while the old filter is still current. The unchecked boxes'
    // listeners therefore write into it, and unchecking the university box clears the flag on all
    // three filters if it was set. Type buttons are unstyled here and re-highlighted by selectType
    // below.
    private fun clearFilters() {
        vUniSelect.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        for (button in filtersViews) {
            setSelected(button, false)
        }
        for (button in conditionsViews) {
            setSelected(button, false)
        }
        for (button in additionalViews) {
            setSelected(button, false)
        }
        vMaxPrice.etInput.text?.clear()
        vMinPrice.etInput.text?.clear()
        vLocation.setup(null, null, false, true)
        freeMark.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        vChooseCategory.clear()

        // Only keyword and type carry over; every other criterion takes FilterParams' defaults.
        filters = FilterParams(filters.keyword, filters.type)

        selectType(filters.type)
        setupCategories()
        showOrHideSections()
    }

    override val layoutResourceId = R.layout.fragment_filters

    // Receives the chosen filter when the show-results button is tapped.
    interface Navigable : INavigable {
        fun filtersFragmentDidFilter(filtersFragment: FiltersFragment, filterParams: FilterParams)
    }
}
