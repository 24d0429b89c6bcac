package com.welviren.tiaoselr.util

import com.welviren.tiaoselr.entity.IdPhotoModel

/** The ID-photo sizes as IdPhotoActivity lists them: by group (type), in rows of four, read once. */
object IdPhotoCache {

    private val groups: List<Array<IdPhotoModel>> by lazy {
        // groupBy keeps first-seen order, so rows stay in id order within a type. A group's last
        // row may hold fewer than four.
        IdPhotoDatabase.queryAllPhotos().groupBy { it.type }.values
            .flatMap { it.chunked(4) }.map { it.toTypedArray() }
    }

    @JvmStatic
    fun getPhotoGroups(): List<Array<IdPhotoModel>> = groups
}
