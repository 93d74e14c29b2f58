/*
 * Checks and requests one Android runtime permission for an activity and sends the user's answer
 * to callbacks supplied by the caller. askForPermission saves both callbacks in the instance
 * fields. It then calls the granted callback at once, or goes through requestPermission, which may
 * first show a rationale Snackbar. The activity must pass its permission result to
 * onRequestPermissionsResult, which checks the request code, shows a Snackbar and invokes the
 * saved callback. The companion hands out one shared instance, so a later askForPermission
 * replaces the callbacks saved by an earlier caller.
 */
package co.teltarex.co.utils

import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.stringFromResId
import com.google.android.material.snackbar.Snackbar

class PermissionUtils {

    /**
     * Request code for every requestPermissions call and the only code accepted in
     * onRequestPermissionsResult. Nothing here changes it from 0.
     */
    private var requestId = 0
    /**
     * Defaults are no-ops, so a result that arrives before any askForPermission only shows the
     * Snackbar.
     */
    var onPermissionGranted: () -> Unit = {}
    var onPermissionDenied: () -> Unit = {}

    fun hasPermission(activity: BaseActivity<*,*>, permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun askForPermission(
            activity: BaseActivity<*,*>,
            permission: String,
            onPermissionGranted: () -> Unit,
            onPermissionDenied: () -> Unit) {

        this.onPermissionGranted = onPermissionGranted
        this.onPermissionDenied = onPermissionDenied

        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(activity, permission)
        } else {
            // Already granted: the parameter is called directly, with no system dialog and no
            // Snackbar.
            onPermissionGranted()
        }
    }

    fun onRequestPermissionsResult(activity: BaseActivity<*,*>, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        val root = activity.findViewById<View>(android.R.id.content)

        // A result with any other request code is ignored completely, with no Snackbar and no
        // callback.
        if (requestCode == requestId) {
            // Granted only when exactly one result is present and it is granted. An empty array,
            // or one with several entries, takes the denied branch.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(root, stringFromResId(R.string.permission_granted), Snackbar.LENGTH_SHORT).show()
                onPermissionGranted.invoke()
            } else {
                Snackbar.make(root, stringFromResId(R.string.permission_denied), Snackbar.LENGTH_SHORT).show()
                onPermissionDenied.invoke()
            }
        }
    }

    private fun requestPermission(activity: BaseActivity<*,*>, permission: String) {

        val root = activity.findViewById<View>(android.R.id.content)

        // When a rationale is due, the system dialog opens only after the user taps OK on the
        // indefinite Snackbar. If the user never taps it, neither callback runs.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Snackbar
                    .make(root, stringFromResId(R.string.permission_needed_title), Snackbar.LENGTH_INDEFINITE)
                    .setAction(stringFromResId(R.string.ok), {
                        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestId)
                    })
                    .show()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestId)
        }
    }

    companion object {

        private var mInstance: PermissionUtils? = null

        /**
         * Created on the first call and reused afterwards, so requestId and the callbacks are
         * shared by every caller.
         */
        fun getInstance(): PermissionUtils {
            if (mInstance == null) {
                mInstance = PermissionUtils()
            }
            return mInstance!!
        }
    }

}
