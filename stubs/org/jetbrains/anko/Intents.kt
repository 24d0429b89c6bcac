// Replacement for Anko's startActivity helper (Anko is not served): starts activity T with the
// extras given as name-value pairs.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentFor(this, T::class.java, params))
}

fun intentFor(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, activity)
    for ((name, value) in params) {
        // Anko throws AnkoException for an unsupported value, not IllegalArgumentException.
        when (value) {
            null -> intent.putExtra(name, null as Serializable?)
            is Int -> intent.putExtra(name, value)
            is Long -> intent.putExtra(name, value)
            is Boolean -> intent.putExtra(name, value)
            is Float -> intent.putExtra(name, value)
            is Double -> intent.putExtra(name, value)
            is String -> intent.putExtra(name, value)
            is Parcelable -> intent.putExtra(name, value)
            is ArrayList<*> -> if (value.all { it is Parcelable }) {
                // Here an all-Parcelable list becomes a parcelable list extra; Anko puts any
                // ArrayList in as Serializable.
                @Suppress("UNCHECKED_CAST")
                intent.putParcelableArrayListExtra(name, value as ArrayList<Parcelable>)
            } else {
                intent.putExtra(name, value)
            }
            is Serializable -> intent.putExtra(name, value)
            else -> throw IllegalArgumentException("extra $name of type ${value.javaClass.name} can't go in an Intent")
        }
    }
    return intent
}
