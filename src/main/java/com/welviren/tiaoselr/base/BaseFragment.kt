package com.welviren.tiaoselr.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus

/**
 * Base of the three tabs: inflates [getLayoutId], runs [initViews] once the view exists, [lazyInit]
 * the first time the tab is shown and [refreshOnVisible] each time after that.
 */
abstract class BaseFragment : Fragment() {

    protected lateinit var hostActivity: FragmentActivity
    protected lateinit var appContext: Context
    private var loaded = false

    abstract fun getLayoutId(): Int

    protected open fun initViews() {}

    protected open fun lazyInit() {}

    protected open fun refreshOnVisible() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both are set here, so they are ready before onCreateView and initViews.
        hostActivity = requireActivity()
        appContext = context.applicationContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view, such as one made again after the back stack, starts over: its first resume
        // runs lazyInit again.
        loaded = false
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // The first resume after the view is made runs lazyInit; later resumes run
        // refreshOnVisible.
        if (!loaded) {
            loaded = true
            lazyInit()
        } else {
            refreshOnVisible()
        }
    }

    /** Subscribes this tab to EventBus events until its view is destroyed. */
    protected fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregistered together with the view, so events never reach a tab that has no views.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
