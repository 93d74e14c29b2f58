/*
 * Screen holding the login and sign-up fragments; its theme is set before super.onCreate so that
 * it applies to the inflated layout.
 */
package co.teltarex.co.activity

import android.os.Bundle
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.UnitParcelable

/**
 * Hosts the login and sign-up screens; the flow controller picks the first one.
 */
class LoginActivity : BaseActivity<LoginActivity.Navigable, UnitParcelable>() {

    interface Navigable : INavigable {
        fun loginActivityDidStart(loginActivity: LoginActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // Only on first creation; after a recreation the fragment manager restores the shown
        // screen, so the navigable is not asked again.
        if (savedInstanceState == null) navigable.loginActivityDidStart(this)
    }
}
