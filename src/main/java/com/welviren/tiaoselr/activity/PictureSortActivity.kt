/*
 * Lets the user reorder pictures in a four-column grid and hands the new order back as the
 * activity result. The pictures come in and go back out under the "Picture" extra. SortAdapter
 * holds the list and does the dragging. It reports drag start and end, and whether the dragged
 * item is over the delete strip, through the OnSortListener callbacks below, which show the strip
 * and change its text. The add button opens the media picker through PickerMediaContract, and the
 * picked files that exist are appended to the grid. Confirm returns adapter.getItems() only while
 * at least two items remain.
 */
package com.welviren.tiaoselr.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.SortAdapter
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.PickerMediaResult
import com.welviren.tiaoselr.entity.PictureSortModel
import com.welviren.tiaoselr.view.PickerMediaContract
import java.io.File

class PictureSortActivity : BaseActivity() , SortAdapter.OnSortListener {

    private lateinit var adapter: SortAdapter

    /**
     * Read from the launching intent and passed to SortAdapter when it is built; later additions
     * go through appendItems, not this field.
     */
    private lateinit var pictureList: ArrayList<PictureSortModel>

    /**
     * The adapter calls this when a drag starts or ends, so the delete strip shows only while an
     * item is being dragged.
     */
    override fun onDragStateChanged(dragging: Boolean) {
        val dragTip: FrameLayout = findViewById(R.id.flPictureDelete)
        dragTip.visibility = if (dragging) View.VISIBLE else View.GONE
    }

    /**
     * The strip's text switches to a release-to-delete prompt while the dragged item is over it,
     * and back to a drag-here prompt when it leaves.
     */
    override fun onRemoveZoneChanged(inRemoveZone: Boolean) {
        val dragTipText: TextView = findViewById(R.id.tvGifFrameDelete)
        dragTipText.text = if (inRemoveZone) "松手即可删除" else "拖动到此处删除"
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            // With fewer than two items an error tip shows and the screen stays open; with two or
            // more, the adapter's current order is returned.
            if (adapter.itemCount >= 2) {
                val intent = Intent()
                intent.putExtra("Picture", adapter.getItems())
                setResult(RESULT_OK, intent)
                finish()
            } else {
                showErrorTip(findViewById(R.id.topBar),"至少两张图片！")
            }
        }
        // A missing extra becomes an empty list, so the check below closes the screen at once.
        pictureList =
            intent.getParcelableArrayListExtra("Picture") ?: arrayListOf()
        // Returning here skips building the adapter and grid when there is nothing to sort.
        if (pictureList.isEmpty()) {
            finish()
            return
        }

        loadBannerAd(findViewById(R.id.bannerAd))

        adapter = SortAdapter(this,pictureList)

        findViewById<RecyclerView>(R.id.recyclerPicture).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recyclerPicture).adapter = adapter
        (findViewById<RecyclerView>(R.id.recyclerPicture).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter is set on the grid just above, before its drag handling is attached to the
        // same RecyclerView.
        adapter.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerPicture))
        adapter.setOnSortListener(this)

        // The launcher is registered during init, before the add button's listener can launch it.
        val resultLauncher = registerForActivityResult(
            PickerMediaContract()
        ) { result: PickerMediaResult ->
            if (result.isPicker) {
                // Only pictures whose files still exist are added
                val list = arrayListOf<PictureSortModel>()
                for (model in result.resultData) {
                    if (File(model.path).exists()) {
                        // Each new item gets the current time in milliseconds as its second value.
                        list.add(PictureSortModel(model.path, System.currentTimeMillis()))
                    }
                }
                // New items go after the existing ones; if none of the picked files exist, an
                // empty list is appended.
                adapter.appendItems(list)
            }
        }

        findViewById<FrameLayout>(R.id.flPictureAdd).setOnClickListener {
            // The shared picker parameters from App are passed with max(100) for this launch.
            resultLauncher.launch(App.getInstance().pickerParameter.max(100))
        }
    }

    override fun getLayoutId() = R.layout.activity_picture_sort


    override fun onSortItemClick(holder: RecyclerView.ViewHolder, list: ArrayList<PictureSortModel>) {
        // Item clicks are not handled on this screen
    }
}
