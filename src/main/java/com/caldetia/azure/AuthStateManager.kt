/*
 * The sign-in state is loaded from preferences on first use and then kept in memory; later reads
 * return the same object. Each update merges a response or error into that object, writes its JSON
 * back and returns it. All access goes through the instance lock, so concurrent updates are
 * serialized.
 */
package com.caldetia.azure

import android.content.Context
import android.content.SharedPreferences
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenResponse
import org.json.JSONException

/**
 * Keeps the AppAuth AuthState of the Azure sign-in in SharedPreferences, one instance per
 * process.
 */
class AuthStateManager private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)

    private var currentState: AuthState? = null

    val current: AuthState
        @Synchronized get() {
            // The cached state is returned, so preferences are read only once per instance.
            currentState?.let { return it }
            val state = readState()
            currentState = state
            return state
        }

    @Synchronized
    fun updateAfterAuthorization(response: AuthorizationResponse?, ex: AuthorizationException?): AuthState {
        val state = current
        state.update(response, ex)
        return writeState(state)
    }

    @Synchronized
    fun updateAfterTokenResponse(response: TokenResponse?, ex: AuthorizationException?): AuthState {
        val state = current
        state.update(response, ex)
        return writeState(state)
    }

    private fun readState(): AuthState {
        // When nothing is saved yet, a fresh empty AuthState is used.
        val json = prefs.getString(KEY_STATE, null) ?: return AuthState()
        return try {
            AuthState.jsonDeserialize(json)
        } catch (e: JSONException) {
            e.printStackTrace()
            AuthState()
        }
    }

    private fun writeState(state: AuthState): AuthState {
        // apply writes in the background; the in-memory copy is current at once.
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply()
        currentState = state
        return state
    }

    companion object {
        private const val STORE_NAME = "AuthState"
        private const val KEY_STATE = "state"
        private var instance: AuthStateManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AuthStateManager {
            // Only the first caller's context is used, and only for its application context, so no
            // activity is held.
            return instance ?: AuthStateManager(context).also { instance = it }
        }
    }
}
