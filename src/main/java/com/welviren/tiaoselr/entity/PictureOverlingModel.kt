/*
 * Pairs a Sticker with a picture string, both fixed at construction.
 */
package com.welviren.tiaoselr.entity

import com.zero.magicshow.stickers.Sticker

class PictureOverlingModel(val sticker: Sticker, val picture :String) {
}
