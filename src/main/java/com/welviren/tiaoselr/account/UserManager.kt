package com.welviren.tiaoselr.account

import android.content.Context
import com.google.gson.Gson
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.loginAndVip.model.User

/** Keeps the signed-in user, in memory and in SharedPreferences so that it outlives the process. */
object UserManager {
    private const val PREFS = "user"
    /**
     * Null means signed out. loadLocalUser restores it after a restart.
     */
    private var currentUser: User? = null

    @JvmStatic
    fun getInstance() = this

    fun isLoggedIn() = currentUser != null

    /**
     * Never null: when signed out this returns a fresh empty User, so check isLoggedIn first.
     */
    fun getCurrentUser(): User = currentUser ?: User()

    fun saveUser(user: User) {
        currentUser = user
        // apply() writes in the background, but the in-memory copy above is already current.
        prefs().edit().putString(PREFS, Gson().toJson(user)).apply()
    }

    /** Reads the user saved by an earlier login, if any. */
    fun loadLocalUser() {
        // No saved user leaves currentUser null, which means signed out.
        currentUser = prefs().getString(PREFS, null)?.let { Gson().fromJson(it, User::class.java) }
    }

    private fun prefs() = App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
