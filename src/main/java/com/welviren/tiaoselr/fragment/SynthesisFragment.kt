/*
 * Shows a gallery-style banner of three fixed images and a pick button that opens a media picker.
 * When the picker reports a selection, its first path is handed to SynthesisActivity. The result
 * launcher is stored in a lateinit field set in onAttach and used by lazyInit's click listener, so
 * onAttach must run before any click.
 */
package com.welviren.tiaoselr.fragment

import android.content.Context
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.activity.SynthesisActivity
import com.welviren.tiaoselr.adapter.BannerImageAdapter
import com.welviren.tiaoselr.base.BaseFragment
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.entity.PickerMediaResult
import com.welviren.tiaoselr.view.MyBanner
import com.welviren.tiaoselr.view.PickerMediaContract

class SynthesisFragment : BaseFragment() {

    /**
     * Keeps the Context passed in at registration; if isPicker is false the result is dropped and
     * nothing is started.
     */
    class PickerResultCallback(private val context: Context?) :ActivityResultCallback<PickerMediaResult>{
        override fun onActivityResult(result: PickerMediaResult) {
            if (result.isPicker) {
                SynthesisActivity.start(context, result.firstPath)
            }
        }
    }

    override fun lazyInit() {
        // requireView() throws if the fragment has no view at this point.
        requireView().findViewById<MyBanner>(R.id.banner)
            .addBannerLifecycleObserver(this)//添加生命周期观察者
            .setAdapter(
                BannerImageAdapter(
                    R.layout.item_synthesis_banner,
                    listOf(
                        R.mipmap.ic_synthesis_banner1,
                        R.mipmap.ic_synthesis_banner2,
                        R.mipmap.ic_synthesis_banner3
                    )
                )
            )
            .setBannerGalleryMZ(QMUIDisplayHelper.dp2px(context, 30), 0.8f)

        requireView().findViewById<QMUIAlphaImageButton>(R.id.pickButton).setOnClickListener {
            val pickerParameter = PickerMediaParameter()

            pickerMedia.launch(pickerParameter)
        }
    }

    private lateinit var pickerMedia:ActivityResultLauncher<PickerMediaParameter>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here meets the rule that result launchers be registered before the fragment
        // is started; registering later throws IllegalStateException.
        pickerMedia = registerForActivityResult(PickerMediaContract(), PickerResultCallback(context))
    }

    override fun getLayoutId() = R.layout.fragment_synthesis

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
