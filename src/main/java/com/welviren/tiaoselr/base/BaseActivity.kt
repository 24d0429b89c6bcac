package com.welviren.tiaoselr.base

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * The one base of every screen. It sets the layout, binds ButterKnife views, runs init() and offers
 * the loading dialog, tips and the ad gates. No ad is ever shown in this build (the ad SDK is a
 * stand-in), so each gate goes on at once to the step it guards.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set at the start of onCreate; reading it earlier throws.
     */
    protected lateinit var context: Context
    protected val mContext: Context get() = this
    protected val activityContext: BaseActivity get() = this

    private val viewCache = SparseArray<View>()
    private var loadingDialog: QMUITipDialog? = null

    /**
     * Screens give their layout here or through getContentViewId.
     */
    protected open fun getLayoutId(): Int = 0

    protected open fun getContentViewId(): Int = getLayoutId()

    protected abstract fun init()

    open fun isSwipeBackEnabled(): Boolean = true

    /** A screen with a light status bar (dark icons on it) says so here. */
    protected open fun hasLightStatusBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // The layout must be in place before ButterKnife binds and before init looks up views.
        setContentView(getContentViewId())
        if (hasLightStatusBar()) QMUIStatusBarHelper.setStatusBarLightMode(this)
        ButterKnife.bind(this)
        init()
    }

    /**
     * A view not found is looked up again on the next call, because SparseArray.get returns null
     * both for a stored null and for a missing id.
     */
    open fun findCachedView(id: Int): View? {
        var view = viewCache.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache.put(id, view)
        }
        return view
    }

    /** Draws the screen under the status bar and keeps [container] clear of it. */
    protected fun setupImmersiveLayout(container: View?) {
        // The top padding equals the status bar height, so the content starts below the bar.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        container?.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(this), 0, 0)
    }

    fun showLoading(message: String? = null) {
        // Only one loading dialog at a time; any earlier one is closed first.
        dismissLoading()
        loadingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(message)
            .create()
            .also { it.show() }
    }

    fun showLoadingDialog(message: String?) = showLoading(message)

    /** The loading dialog that back cannot close, for work the user must not leave. */
    fun showNonCancelableLoadingDialog(message: String?) {
        showLoading(message)
        // Must follow showLoading, which has just made the fresh dialog this applies to.
        loadingDialog?.setCancelable(false)
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun hideLoading() = dismissLoading()

    /** Tells the user what is wrong; [anchor] is the view the message is about. */
    fun showErrorTip(anchor: View?, message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** Where a banner ad would go: with no ad to show, the container stays empty and hidden. */
    protected fun loadBannerAd(container: ViewGroup?) {
        // Emptied and set to GONE, so the container takes no space in the layout.
        container?.removeAllViews()
        container?.visibility = View.GONE
    }

    protected fun showBannerAd(container: ViewGroup?) = loadBannerAd(container)

    /** Save gate: with no ad to watch, it goes on to [onViewReady]. */
    protected open fun performSave() = onViewReady()

    /** Save gate: with no ad to watch, it goes on to [onSave]. */
    protected open fun requestSave() = onSave()

    /**
     * Goes straight to adCloseCallBack, as if the ad had been closed.
     */
    protected fun showVideoAd() = adCloseCallBack()

    protected fun showInterstitialAd() = adCloseCallBack()

    /** Runs once a gate has been passed (the ad closed, or there was none). */
    protected open fun onViewReady() {}

    protected open fun adCloseCallBack() {}

    protected open fun onSave() {}

    protected open fun onBackClick() = finish()

    protected fun doOnBackPressed() = onBackPressed()

    override fun onDestroy() {
        // Closes the dialog before the window goes, so it never outlives this screen.
        dismissLoading()
        super.onDestroy()
    }
}
