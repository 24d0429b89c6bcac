/*
 * Callers go through showPrivacy, which reads a flag from the "privacy" preferences. The agree
 * button sets that flag, then dismisses the dialog and calls the listener. The disagree button
 * only dismisses, so the dialog appears again on the next call. The message's two bracketed
 * phrases become clickable spans that open PrivacyActivity with a type.
 */
package com.welviren.tiaoselr.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.activity.PrivacyActivity

/**
 * The consent dialog of the first start. Agreeing is remembered, so once agreed it no longer shows;
 * the message's 《用户协议》 and 《隐私政策》 open those pages.
 */
class PrivacyDialog(context: Context, private val listener: OnClickBottomListener) :
    Dialog(context, R.style.CustomDialog) {

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Back and outside taps can't close it, so the user has to answer.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_privacy_message).run {
            text = linkedMessage()
            // The ClickableSpans only receive taps with this movement method set.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.btn_privacy_agree).setOnClickListener {
            // apply() writes to disk later, but the in-memory value is already set, so a
            // showPrivacy call right after sees it.
            prefs(context).edit().putBoolean(KEY_AGREED, true).apply()
            dismiss()
            listener.onPositiveClick()
        }
        findViewById<View>(R.id.btn_privacy_disagree).setOnClickListener {
            dismiss()
            listener.onNegativeClick()
        }
    }

    private fun linkedMessage(): CharSequence {
        val text = context.getString(R.string.privacy_dialog_message)
        val message = SpannableString(text)
        // PrivacyActivity's "type": 1 the user agreement, 0 the privacy policy.
        for ((word, type) in listOf("《用户协议》" to 1, "《隐私政策》" to 0)) {
            // The phrase must appear exactly as written in privacy_dialog_message; if it is
            // missing, indexOf gives -1 here and setSpan rejects that.
            val start = text.indexOf(word)
            message.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(context, type)
                }
            }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return message
    }

    companion object {
        private const val KEY_AGREED = "privacy_agreed"

        /** Shows the dialog unless the user agreed before; false when it is not shown. */
        @JvmStatic
        fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
            if (prefs(activity).getBoolean(KEY_AGREED, false)) return false
            PrivacyDialog(activity, listener).show()
            return true
        }

        private fun prefs(context: Context) = context.getSharedPreferences("privacy", Context.MODE_PRIVATE)
    }
}
