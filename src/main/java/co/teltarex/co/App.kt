/*
 * Starts the app's shared objects when the process starts and holds the app-wide state they use.
 * onCreate sets the static instance first, tracks the current activity through lifecycle
 * callbacks, builds the network provider and Picasso, and registers the managers before
 * initServices, which reads them back through Manager.get. initServices builds the Retrofit
 * clients on the chosen server and registers every service and analytics; changing api runs it
 * again. Calls queued while offline are retried once the network is available, either when the
 * network provider reports a connection or when the no-connection dialog asks.
 */
package co.teltarex.co

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.flowController.LoginFlowController
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IAnalyticsManager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.manager.implementation.AnalyticsManager
import co.teltarex.co.manager.implementation.FileCacheManager
import co.teltarex.co.manager.implementation.LocationManager
import co.teltarex.co.manager.implementation.UserManager
import co.teltarex.co.net.ApiCallQueue
import co.teltarex.co.net.NetworkProvider
import co.teltarex.co.net.Service
import co.teltarex.co.net.implementation.AnalyticsService
import co.teltarex.co.net.implementation.CategoryService
import co.teltarex.co.net.implementation.GroupService
import co.teltarex.co.net.implementation.ItemService
import co.teltarex.co.net.implementation.MessageService
import co.teltarex.co.net.implementation.OfferService
import co.teltarex.co.net.implementation.PartnersService
import co.teltarex.co.net.implementation.PaymentService
import co.teltarex.co.net.implementation.UniversalService
import co.teltarex.co.net.implementation.UserService
import co.teltarex.co.net.retrofit.RetrofitAnalyticsService
import co.teltarex.co.net.retrofit.RetrofitAuthService
import co.teltarex.co.net.retrofit.interceptor.AnalyticsInterceptor
import co.teltarex.co.net.retrofit.interceptor.AuthInterceptor
import co.teltarex.co.net.retrofit.interceptor.HeaderInterceptor
import co.teltarex.co.net.retrofit.interceptor.NetworkConnectionInterceptor
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showNoConnectionDialog
import com.google.android.libraries.places.api.Places
import com.google.firebase.FirebaseApp
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.create
import java.lang.ref.WeakReference

class App : Application() {

    /**
     * Each server's address is a system property (ending in "/"), app.server.url when its own is
     * not set; share links are built on it.
     */
    enum class Api(private val property: String) {
        Local("app.server.url"), Staging("app.server.staging.url");

        /**
         * Read on each access, so the url in use is whatever the properties hold when the services
         * are next built; with neither property set, the built-in default is used.
         */
        val serverUrl: String
            get() = System.getProperty(property) ?: System.getProperty("app.server.url") ?: "http://127.0.0.1:8080/"

        /**
         * Relies on the trailing slash of serverUrl: a server url ending in / and the token ab12
         * give that url followed by si/ab12.
         */
        fun getShareItemUrl(shortToken: String) = "${serverUrl}si/$shortToken"

        fun getShareGroupUrl(shortToken: String) = "${serverUrl}sg/$shortToken"
    }

    companion object {
        /**
         * Set at the start of onCreate; reading it earlier throws because it is lateinit, and the
         * api setter depends on it.
         */
        lateinit var instance: App

        /**
         * The last created or resumed activity of the app's own.
         */
        var currentActivity: WeakReference<BaseActivity<*, *>> = WeakReference(null)

        /** Setting another server rebuilds the services on it. */
        var api = Api.Local
            set(value) { field = value; instance.initServices() }
        /**
         * Read-only alias of api; retrofit() reads it for the base url each time a client is
         * built.
         */
        val API get() = api
    }

    /**
     * Created in onCreate; its observer is what starts retries of the queued calls.
     */
    lateinit var networkProvider: NetworkProvider
    /**
     * Set in onCreate, and the image extensions read it with !!, so they must not run before
     * onCreate.
     */
    var picasso: Picasso? = null
    /**
     * Kept so that at most one dialog is open and so it can be dismissed when the calls are
     * retried.
     */
    private var noInternetDialog: Dialog? = null

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the api setter and the static accessors work from here on.
        instance = this
        // Only creation and resumption update currentActivity, so it points at the last such
        // screen; a destroyed activity drops out only through the weak reference.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { setCurrent(activity) }
            override fun onActivityResumed(activity: Activity) { setCurrent(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        networkProvider = NetworkProvider(this)
        // The observer gets true when connectivity returns; retryQueuedCalls checks availability
        // again before it does anything.
        networkProvider.addNetworkChangedObserver(Observer { if (it) retryQueuedCalls() })
        picasso = Picasso.Builder(this).build()

        // One private preferences file, named after the package and shared by the user and
        // analytics managers.
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val userManager = UserManager(prefs)
        val analyticsManager = AnalyticsManager(prefs)
        // Must come before initServices, which fetches these managers with Manager.get.
        Manager.init(userManager, FileCacheManager(cacheDir.absolutePath), LocationManager(), analyticsManager)
        initServices()
        // Logged after initServices, which is where Analytics is initialized with its service.
        Analytics.log(AppOpenEvent(AppOpenEvent.DeviceInfo(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)))
        Places.initialize(this, getString(R.string.google_api_key))
        // Options from res/values/firebase.xml, as the google-services build plugin would write them.
        FirebaseApp.initializeApp(this)
    }

    /**
     * Runs from onCreate and again whenever api changes. Each run builds new clients and registers
     * a new set of services, so a service object obtained earlier still points at the old server.
     */
    private fun initServices() {
        // Resolved once per build. The lazy values and lambdas below capture these instances and
        // read them at call time, for example the current location or the user id.
        val userManager = Manager.get<IUserManager>()
        val analyticsManager = Manager.get<IAnalyticsManager>()
        // The token refresh goes through a client without AuthInterceptor, and analytics through its own.
        val authClient = OkHttpClient.Builder()
            .addInterceptor(NetworkConnectionInterceptor())
            .addInterceptor(HeaderInterceptor("android", "1", lazy { analyticsManager }))
            .build()
        val authService = retrofit(authClient).create(RetrofitAuthService::class.java)
        // newBuilder keeps the connection and header interceptors and adds AuthInterceptor, which
        // refreshes tokens through authService. An invalid token starts the login flow, posted to
        // the main looper whatever thread the request ran on.
        val retrofit = retrofit(authClient.newBuilder().addInterceptor(AuthInterceptor(lazy { userManager }, lazy { authService },
            onInvalidToken = { Handler(Looper.getMainLooper()).post { LoginFlowController().startInvalidToken() } })).build())
        // Built from scratch, so analytics requests pass through none of the connection check, the
        // header interceptor or AuthInterceptor.
        val analyticsClient = OkHttpClient.Builder().addInterceptor(AnalyticsInterceptor(lazy { analyticsManager }, lazy { userManager })).build()
        val analyticsService = AnalyticsService(retrofit(analyticsClient).create(RetrofitAnalyticsService::class.java))

        Service.init(
            UserService(retrofit.create(), updateUserLocation = { userManager.location = it }),
            ItemService(retrofit.create(), getPaymentsEnabled = { userManager.paymentsEnabled }),
            GroupService(getCurrentLocation = { userManager.location }, retrofitGroupService = retrofit.create()),
            OfferService(retrofit.create()),
            MessageService(retrofit.create()),
            CategoryService(retrofit.create()),
            PartnersService(retrofit.create()),
            PaymentService(getCurrentUserId = { userManager.userId }, retrofitPaymentService = retrofit.create()),
            UniversalService(retrofit.create()),
            analyticsService
        )
        // Analytics gets the same service object that is registered just above.
        Analytics.initialize(analyticsService)
    }

    /**
     * An activity that does not derive from BaseActivity leaves the previous reference in place.
     */
    private fun setCurrent(activity: Activity) {
        (activity as? BaseActivity<*, *>)?.let { currentActivity = WeakReference(it) }
    }

    /**
     * Scalars first, so Call<String> answers are read as plain text. Callbacks run on the main thread.
     */
    private fun retrofit(client: OkHttpClient) = Retrofit.Builder()
        .baseUrl(API.serverUrl)
        .client(client)
        .callbackExecutor(ContextCompat.getMainExecutor(this))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Shown once while calls wait in ApiCallQueue; they run when the network is back.
     */
    fun showNoInternetDialog() {
        if (noInternetDialog?.isShowing == true) return
        // With no live activity, no dialog appears; the queued calls still wait for the network
        // observer.
        val activity = currentActivity.get() ?: return
        // The dialog's retry action takes the same path as the network observer.
        noInternetDialog = Dialogs.showNoConnectionDialog(activity) { retryQueuedCalls() }
    }

    private fun retryQueuedCalls() {
        // While still offline, the dialog stays open and the queue is left untouched.
        if (!networkProvider.isNetworkAvailable()) return
        noInternetDialog?.dismiss()
        noInternetDialog = null
        // The dialog reference is cleared first, so if the retry goes offline again,
        // showNoInternetDialog passes its guard and opens a new dialog.
        ApiCallQueue.retry()
    }
}
