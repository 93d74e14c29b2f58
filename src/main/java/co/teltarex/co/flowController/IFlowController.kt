/*
 * Supplies default navigation shared by flow controllers. Each call looks up the activity when it
 * runs, then returns to the main screen, opens a URL outside the app, or starts login.
 */
package co.teltarex.co.flowController

import android.content.Intent
import android.net.Uri
import android.os.Parcelable

import co.teltarex.co.App
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.MainFragment
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.fragment.base.OpenUrlNavigable
import co.teltarex.co.fragment.base.RequiredUserLoginAccessNavigable
import co.teltarex.co.utils.Navigation

interface IFlowController : Parcelable, NoNavigable, RequiredUserLoginAccessNavigable, OpenUrlNavigable {
    /**
     * Read on every access. The !! throws if no activity is current, and the cast throws if that
     * activity is not a BaseActivity.
     */
    val activity: BaseActivity<*, *>
        get() = App.currentActivity.get()!! as BaseActivity<*, *>

    fun navigateToMain(tab: MainFragment.Tab = MainFragment.Tab.FEED) {
        // Pops first so the MainFragment found next is the one on top; if none is found, the tab
        // stays unchanged.
        Navigation.popToFragment(MainFragment::class, activity)

        Navigation.getLast(MainFragment::class, activity)?.also {
            it.setTab(tab)
        }
    }

    override fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(intent)
    }

    override fun requireUserLoginAccess() {
        LoginFlowController().startLogin()
    }
}
