/*
 * Lets the user choose between "worldwide" (no location) and one specific location, using two
 * single-check rows in an `ItemListController`. A null `location` means worldwide and decides
 * which row starts checked and whether the location panel is shown. Subclasses supply
 * `getLocation`, which runs when the set-location row changes, and `didFinish`, which receives the
 * chosen location when Next is pressed. `location` is kept across recreation in the saved-state
 * bundle under "location".
 */
package co.teltarex.co.fragment.group

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Location
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController

abstract class GroupLocationFragment<TNavigable: INavigable, TInput> : BaseFragment<TNavigable, TInput>() {

    ///////      BASE FRAGMENT        ////////////////////////////////////////////////

    override val actionBarParams = ActionBarParams(stringFromResId(R.string.location))

    override val layoutResourceId = R.layout.fragment_create_group_location

    ///////      STATE RESTORATION        ////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved state, `location` stays null, so the screen starts on worldwide.
        location = savedInstanceState?.getParcelable("location")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("location", location)
        super.onSaveInstanceState(outState)
    }

    ///////      SELF        ////////////////////////////////////////////////

    private lateinit var controller : ItemListController
    /**
     * Null stands for worldwide. `updateLocation` writes it without touching the views.
     */
    protected var location : Location? = null

    override fun setupUI() {
        super.setupUI()

        val layout = requireView().findViewById<LinearLayout>(R.id.controlLayout)
        controller = ItemListController(layout)

        controller.checkMode = ItemListController.CheckMode.Single

        //---------
        // Worldwide
        //---------
        val textWorldwide = stringFromResId(R.string.groups_create_worldwide)
        val textWorldwideDescription = stringFromResId(R.string.groups_create_worldwide_description)
        // Exactly one of the two rows starts checked, because the two flags are opposites of the
        // same null test.
        val worldwideChecked = location == null

        // The Boolean argument is ignored. Any change on this row clears the location, hides the
        // panel and re-checks the Next button.
        val onWorldwideChanged : (Boolean) -> Unit = callback@{ _ ->

            location = null

            val layoutLocation = requireView().findViewById<LinearLayout>(R.id.layoutLocation)
            layoutLocation.visibleOrGone(false)
            validateNextButton()
        }
        val worldwideParams = ItemListController.DoubleCheckRowParams(textWorldwide, textWorldwideDescription, worldwideChecked, false, null, onWorldwideChanged)
        controller.addDoubleCheckRow(worldwideParams)

        //---------
        // Set Location
        //---------
        val textSetLocation = stringFromResId(R.string.groups_create_set_location)
        val textSetLocationDescription = stringFromResId(R.string.groups_create_set_location_description)
        val setLocationChecked = location != null

        // Only hands off to the subclass; `location` is not changed here.
        val onSetLocationChanged : (Boolean) -> Unit = callback@{ _ ->
            getLocation()
        }
        val setLocationParams = ItemListController.DoubleCheckRowParams(textSetLocation, textSetLocationDescription, setLocationChecked, false, null, onSetLocationChanged)
        controller.addDoubleCheckRow(setLocationParams, ItemListController.Divider.NONE)

        //---------
        // Set Location Layout
        //---------
        val layoutLocation = requireView().findViewById<LinearLayout>(R.id.layoutLocation)
        // The panel showing the chosen location is visible only when a location is set.
        layoutLocation.visibleOrGone(location != null)

        //---------
        // Button
        //---------
        val buttonView = requireView().findViewById<View>(R.id.bottomButtons)
        val button = buttonView.findViewById<Button>(R.id.button)
        button.text = stringFromResId(R.string.next)
        // Passes the current value, so null means worldwide was chosen.
        button.setOnClickListener { didFinish(location) }

        // Copied to a local so the mutable property can be smart-cast to non-null.
        val currentLocation = location
        if (currentLocation != null) {
            val tvLocation = requireView().findViewById<TextView>(R.id.tvLocation)
            tvLocation.text = currentLocation.name
            // The clear icon resets the screen to worldwide. It relies on rows being indexed in
            // the order they were added: 0 is worldwide, 1 is set-location.
            requireView().findViewById<ImageView>(R.id.ivLocation).setOnClickListener {
                location = null
                val layoutLocation1 = requireView().findViewById<LinearLayout>(R.id.layoutLocation)
                layoutLocation1.visibleOrGone(false)
                val worldwideRow = controller.doubleCheckRows[0].second
                worldwideRow.isChecked = true
                controller.updateDoubleCheckRow(0, worldwideRow)

                val setLocationRow = controller.doubleCheckRows[1].second
                setLocationRow.isChecked = false
                controller.updateDoubleCheckRow(1, setLocationRow)

                validateNextButton()
            }
        }

        validateNextButton()
    }

    /**
     * Does not refresh the rows or the panel; the new value shows up the next time `setupUI` runs.
     */
    fun updateLocation(location: Location?) {
        this.location = location
    }

    /**
     * Next is enabled when either row is checked. For example, on a fresh screen `location` is
     * null, worldwide is checked, and the button is enabled.
     */
    private fun validateNextButton() {
        val view = requireView()
        val button = view.findViewById<View>(R.id.bottomButtons).findViewById<Button>(R.id.button)
        val rows = controller.doubleCheckRows
        button.setEnabledAnimated(rows[0].second.isChecked || rows[1].second.isChecked)
    }

    /**
     * Runs whenever the set-location row changes.
     */
    abstract fun getLocation()
    /**
     * Receives the chosen location, or null for worldwide.
     */
    abstract fun didFinish(location: Location?)

}
