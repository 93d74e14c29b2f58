/*
 * Runs login, registration and logout for a host that supplies AsyncHandleable's startAsync,
 * finishAsync and toast. Each flow opens a busy state with startAsync before calling the user
 * service, and the shown success and error handlers close it with finishAsync. Email/password and
 * Facebook logins end in loginSuccessful or registrationSuccessful, which store the UserLogin
 * through the user manager before the caller's callback runs. The service and manager are looked
 * up from their registries on each access.
 */
package co.teltarex.co.utils

import android.os.Bundle
import android.util.Log
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Configuration
import co.teltarex.co.model.RegistrationInfo
import co.teltarex.co.model.Response
import co.teltarex.co.model.UserAbs
import co.teltarex.co.model.UserLogin
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

interface ILogin : AsyncHandleable {
    /**
     * Signs in through Facebook, then exchanges the Facebook id, name and email for an app
     * session; onRegister receives the user when the server reports a new account, otherwise
     * onLogin runs.
     */
    fun facebookLogin(fragment: BaseFragment<*, *>,
                      onLogin: () -> Unit,
                      onRegister: (UserAbs) -> Unit) {

        startAsync(true) {
            val manager = LoginManager.getInstance()
            // Logging out first drops any earlier Facebook session, so the permission dialog
            // starts from a clean state.
            manager.logOut()
            manager.logInWithReadPermissions(fragment.activity, listOf("public_profile", "email"))
            // The callback is registered after the login call is made, since the result only
            // arrives later through the activity's callback manager.
            manager.registerCallback(fragment.baseActivity.getCallbackManager(), object : FacebookCallback<LoginResult> {

                override fun onSuccess(loginResult: LoginResult) {

                    // try to get the user info if we can
                    val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, _ ->
                        val loginFailed = {
                            toast(R.string.login_failed.stringFromResId())
                            manager.logOut()
                            finishAsync()
                        }
                        if (jsonObject == null) {
                            loginFailed()
                        } else {
                            var facebookId: String? = null
                            var name: String? = null
                            // JSONObject.getString throws when a key is absent, so a missing id or
                            // name fails the whole login.
                            try {
                                facebookId = jsonObject.getString("id")
                                name = jsonObject.getString("name")
                            } catch (ex: Exception) {
                                Log.d(this::class.simpleName, "id and/or name not provided")
                                loginFailed()
                                return@newMeRequest
                            }

                            if (facebookId == null || name == null) {
                                loginFailed()
                                return@newMeRequest
                            }

                            // Email is optional; if it is missing, the login continues with an
                            // empty string.
                            val email = try {
                                jsonObject.getString("email")
                            } catch (ex: Exception) {
                                Log.d(this::class.simpleName, "email not provided, never mind")
                                ""
                            }

                            // we have facebook id and user's name, sign in
                            userService.loginViaFacebook(facebookId, email, name,
                                    Response(
                                            onResponse = {
                                                if (it.isNewAccount) {
                                                    registrationSuccessful(it, onRegister)
                                                } else {
                                                    loginSuccessful(it, onLogin)
                                                }
                                            },
                                            onError = {
                                                loginError(it.message)
                                            }
                                    ))
                        }
                    }

                    // Asks the Graph API for name and email; id is part of every /me response
                    // anyway.
                    val parameters = Bundle()
                    parameters.putString("fields", "name,email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                // Cancelling only closes the busy state; the user sees no message.
                override fun onCancel() {
                    finishAsync()
                    Log.d(this::class.simpleName, "facebook login cancel")
                }

                // SDK errors carry no message here, so loginError shows the generic login_failed
                // text.
                override fun onError(error: FacebookException) {
                    loginError()
                    Log.d(this::class.simpleName, "error: $error")
                }
            })
        }
    }

    fun login(login: String,
              password: String,
              onLogin: () -> Unit) {

        startAsync {
            userService.login(login, password, Response(
                    onResponse = {
                        loginSuccessful(it, onLogin)
                    },
                    onError = {
                        loginError(it.message)
                    }
            ))
        }
    }

    /**
     * With no local session, logout clears state and calls onLogout at once without a network
     * call. Otherwise the server is told first, and local state is cleared whether that call
     * succeeds or fails.
     */
    fun logout(onLogout: () -> Unit) {

        val logout = {
            userManager.logout()
            onLogout()
        }

        if (!userManager.isLoggedIn()) {
            logout()
            return
        }

        startAsync {
            userService.logout(Response(
                    onResponse = {
                        logout()
                    },
                    onError = {
                        logout()
                        Log.e("logout", it.message)
                    })
            )
        }
    }

    /**
     * The busy state closes before the login is saved, while registrationSuccessful saves first
     * and closes afterwards.
     */
    private fun loginSuccessful(result: UserLogin, onLogin: () -> Unit) {
        finishAsync()
        save(result)
        onLogin()
    }

    /**
     * Chains three calls: register, then log in with the same email and password, then fetch and
     * store the configuration. onRegister fires only after all three succeed.
     */
    fun register(registrationInfo: RegistrationInfo, onRegister: (UserAbs) -> Unit) {

        startAsync {
            userService.register(registrationInfo, safeResponse {
                // successfully registered, now login
                userService.login(registrationInfo.email, registrationInfo.password, safeResponse { userLogin: UserLogin ->
                    // successfully logged in, get additional info
                    userService.getConfiguration(safeResponse { configuration: Configuration ->
                        userManager.saveConfiguration(configuration)
                        // successfully retrieved configuration
                        registrationSuccessful(userLogin, onRegister)
                    })
                })
            })
        }
    }

    /**
     * The UserLogin itself is passed on as the UserAbs that onSuccess receives.
     */
    private fun registrationSuccessful(result: UserLogin, onSuccess: (UserAbs) -> Unit) {
        save(result)
        finishAsync()
        onSuccess(result)
    }

    private fun save(userLogin: UserLogin) {
        userManager.login(userLogin)
    }

    /**
     * A failing Facebook logOut is only logged. With no error text, the toast falls back to
     * login_failed; for example, loginError(null) shows that string.
     */
    private fun loginError(error: String? = null) {
        finishAsync()
        try {
            LoginManager.getInstance().logOut()
        } catch (ex: Exception) {
            Log.d(this::class.simpleName, "error: $error")
        }
        toast(error ?: R.string.login_failed.stringFromResId())
    }

    /**
     * Resolved from the Service registry on every read, so nothing is cached in the implementer.
     */
    private val userService: IUserService
        get() = Service[IUserService::class.java]

    private val userManager: IUserManager
        get() = Manager[IUserManager::class.java]
}
