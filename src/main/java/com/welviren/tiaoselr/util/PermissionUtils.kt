/*
 * Runs a chain for the caller: requestPermissions swaps in the old storage permission where needed
 * and asks the dialog only for runtime permissions still missing; requestAllFilesAccess then
 * checks every wanted permission again and opens the settings page only if one is still missing.
 * Each step uses a one-shot launcher from launch. If any permission is denied, nothing more is
 * called.
 */
package com.welviren.tiaoselr.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for permissions and goes on once all of them are granted: the runtime ones through the
 * system dialog, then all-files access (MANAGE_EXTERNAL_STORAGE, which no dialog grants) through
 * its settings page. Below Android 11 that one is the plain storage permission.
 */
object PermissionUtils {

    /**
     * Called at most once per request, and only when every wanted permission is granted.
     */
    interface PermissionCallback {
        fun onGranted()
    }

    private const val MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE
    /**
     * Added to each registry key so that each launcher gets a key of its own.
     */
    private var requests = 0

    @JvmStatic
    fun requestPermissions(activity: ComponentActivity, callback: PermissionCallback, vararg permissions: String) {
        // Example: MANAGE_EXTERNAL_STORAGE asked for on Android 10 becomes WRITE_EXTERNAL_STORAGE
        // and goes through the dialog.
        val wanted = permissions.map {
            if (it == MANAGE && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) Manifest.permission.WRITE_EXTERNAL_STORAGE else it
        }
        // MANAGE is left out because the dialog cannot grant it.
        val runtime = wanted.filter { it != MANAGE && !isGranted(activity, it) }
        if (runtime.isEmpty()) return requestAllFilesAccess(activity, callback, wanted)
        launch(activity, ActivityResultContracts.RequestMultiplePermissions(), runtime.toTypedArray()) { result ->
            if (result.values.all { it }) requestAllFilesAccess(activity, callback, wanted)
        }
    }

    private fun requestAllFilesAccess(activity: ComponentActivity, callback: PermissionCallback, wanted: List<String>) {
        // Also reached when MANAGE was never asked for or is already granted; the callback then
        // fires at once.
        if (wanted.all { isGranted(activity, it) }) return callback.onGranted()
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
        launch(activity, ActivityResultContracts.StartActivityForResult(), intent) {
            // Checked again because the settings page returns no grant result of its own.
            if (wanted.all { isGranted(activity, it) }) callback.onGranted()
        }
    }

    /** Launches [contract] through the activity's registry, which (unlike registerForActivityResult) may be used at any time. */
    private fun <I, O> launch(activity: ComponentActivity, contract: ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit) {
        var launcher: ActivityResultLauncher<I>? = null
        // The launcher unregisters itself in its own callback, so it is read through a var that is
        // set once register returns.
        launcher = activity.activityResultRegistry.register("PermissionUtils" + requests++, contract) {
            launcher?.unregister()
            onResult(it)
        }
        launcher.launch(input)
    }

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ||
            permission == MANAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
}
