package com.welviren.tiaoselr.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.entity.MediaModel

/**
 * The grid of works: a tap on a work opens it through the listener, a tap on its mark checks it
 * (or unchecks it) for deletion.
 */
class WorksAdapter : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_works) {

    interface OnMediaClickListener {
        fun onClick(model: MediaModel)
    }

    /**
     * MediaModel has no equals of its own, so a work counts as checked only as that very object.
     */
    private val checked = ArrayList<MediaModel>()
    private var listener: OnMediaClickListener? = null

    /** The checked works, as a copy: the delete walks it while the rows go. */
    val checkModel: List<MediaModel> get() = ArrayList(checked)

    fun setListener(listener: OnMediaClickListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView(R.id.iv_item))
        holder.setImageResource(R.id.iv_check, if (item in checked) R.mipmap.ic_works_checked else R.mipmap.ic_works_unchecked)
        holder.itemView.setOnClickListener { listener?.onClick(item) }
        holder.getView<View>(R.id.iv_check).setOnClickListener {
            // A tap flips the mark: remove succeeds on a checked work, otherwise the work is
            // added.
            if (!checked.remove(item)) checked.add(item)
            // layoutPosition is the row's current place, so only this row redraws.
            notifyItemChanged(holder.layoutPosition)
        }
    }

    override fun remove(data: MediaModel) {
        // Dropped from checked first, so a deleted work is never left counted as checked.
        checked.remove(data)
        super.remove(data)
    }
}
