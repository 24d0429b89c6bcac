package com.welviren.tiaoselr.util.gif

import android.graphics.Bitmap
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.entity.PictureSortModel
import com.welviren.tiaoselr.util.BitmapUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Writes pictures as one looping GIF89a: each frame is the picture fitted and centred on a canvas of
 * the given size filled with the background colour, reduced to its own palette of 256 colours
 * (median cut) and LZW-compressed.
 */
object GifEncoder {

    /**
     * A prime above the 4096 LZW codes, so the open-addressed table always keeps free slots.
     */
    private const val HASH_SIZE = 8191

    /**
     * Encodes [frames] in their order, each shown [delay] ms, into [outPath] (null: a new file in the
     * works folder). Returns the file's path, or null if a picture cannot be read or written.
     */
    @JvmStatic
    fun encode(frames: List<PictureSortModel>, outPath: String?, delay: Int, backgroundColor: Int,
               width: Int, height: Int): String? {
        // With no frames or an empty canvas, no file is made.
        if (frames.isEmpty() || width <= 0 || height <= 0) return null
        val file = File(outPath ?: File(App.getInstance().imgPath, "GIF_${System.currentTimeMillis()}.gif").path)
        try {
            BufferedOutputStream(FileOutputStream(file)).use { out ->
                out.write("GIF89a".toByteArray())
                writeShort(out, width)
                writeShort(out, height)
                out.write(byteArrayOf(0x70, 0, 0)) // no global colour table, 8 bits a channel
                // An application extension of 11 bytes. The NETSCAPE2.0 sub-block below sets the
                // looping.
                out.write(byteArrayOf(0x21, 0xFF.toByte(), 11))
                out.write("NETSCAPE2.0".toByteArray())
                out.write(byteArrayOf(3, 1, 0, 0, 0)) // loop count 0: for ever
                // One buffer is reused for every frame; drawFitted refills all of it first.
                val pixels = IntArray(width * height)
                for (frame in frames) {
                    // Throwing sends control to the catch, which deletes the partial file.
                    val picture = BitmapUtils.loadRotatedBitmap(frame.path)
                        ?: throw IOException("cannot read ${frame.path}")
                    drawFitted(picture, pixels, width, height, backgroundColor)
                    // Recycled before the next picture loads, so decoded pictures don't pile up.
                    picture.recycle()
                    // Milliseconds are rounded to hundredths: 95 ms becomes 10, 94 ms becomes 9.
                    writeFrame(out, pixels, width, height, (delay + 5) / 10)
                }
                // GIF trailer.
                out.write(0x3B)
            }
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            // FileOutputStream has already truncated the file, so no broken GIF is left behind.
            file.delete()
            return null
        }
    }

    /** [picture] scaled to fit [width] x [height], centred over [background], into [pixels]. */
    private fun drawFitted(picture: Bitmap, pixels: IntArray, width: Int, height: Int, background: Int) {
        // A 4000x3000 picture on an 800x800 canvas gives scale 0.2, so it is drawn at 800x600 from
        // top 100.
        val scale = minOf(width.toFloat() / picture.width, height.toFloat() / picture.height)
        // At least 1 px, so createScaledBitmap always gets a valid size.
        val w = maxOf(1, Math.round(picture.width * scale))
        val h = maxOf(1, Math.round(picture.height * scale))
        val scaled = Bitmap.createScaledBitmap(picture, w, h, true)
        pixels.fill(background)
        val row = IntArray(w)
        val left = (width - w) / 2
        val top = (height - h) / 2
        // The min keeps every row and column inside the canvas, even if rounding made the picture
        // a pixel larger.
        for (y in 0 until minOf(h, height - top)) {
            scaled.getPixels(row, 0, w, 0, y, w, 1)
            for (x in 0 until minOf(w, width - left)) {
                val i = (top + y) * width + left + x
                pixels[i] = over(row[x], pixels[i])
            }
        }
        // createScaledBitmap may return the picture itself. The caller recycles that one.
        if (scaled !== picture) scaled.recycle()
    }

    /** [src] laid over [dst] by its alpha. */
    private fun over(src: Int, dst: Int): Int {
        // An opaque pixel replaces the background. Otherwise the channels blend: alpha 128 over
        // red 255 and 0 gives 128. The background's alpha is kept.
        val a = src ushr 24
        if (a == 255) return src
        fun mix(shift: Int) = ((src shr shift and 0xFF) * a + (dst shr shift and 0xFF) * (255 - a)) / 255 shl shift
        return (dst and -0x1000000) or mix(16) or mix(8) or mix(0)
    }

    /**
     * GIF stores 16-bit values little-endian: 300 is written as 0x2C, 0x01.
     */
    private fun writeShort(out: OutputStream, value: Int) {
        out.write(value and 0xFF)
        out.write(value shr 8 and 0xFF)
    }

    /** Graphic control extension (delay in 1/100 s, frame kept), image descriptor, palette, data. */
    private fun writeFrame(out: OutputStream, pixels: IntArray, width: Int, height: Int, delayCs: Int) {
        // Each frame gets its own palette from its own pixels.
        val palette = Palette(pixels)
        val indices = ByteArray(pixels.size) { palette.indexOf(pixels[it]).toByte() }
        // Graphic control extension, 4 bytes. Packed value 4 is disposal 1 (the frame stays) with
        // no transparent index.
        out.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 4))
        writeShort(out, delayCs)
        // Transparent index 0 and terminator, then the image descriptor at left 0, top 0.
        out.write(byteArrayOf(0, 0, 0x2C, 0, 0, 0, 0))
        writeShort(out, width)
        writeShort(out, height)
        // The local table flag plus size field 7 means 2^(7+1) = 256 entries.
        out.write(0x87) // local colour table of 256 entries
        for (i in 0 until 256) {
            // Unused entries are written as black, so the table always has the 256 entries
            // declared.
            val c = if (i < palette.colors.size) palette.colors[i] else 0
            out.write(byteArrayOf((c shr 16).toByte(), (c shr 8).toByte(), c.toByte()))
        }
        // Minimum code size 8: clear is 256 and end is 257.
        out.write(8)
        writeLzw(out, indices)
        // Terminates the image data.
        out.write(0)
    }

    /**
     * GIF's LZW over 8-bit indices: codes of 9 to 12 bits written low bit first, a clear code first
     * and whenever the table of 4096 codes is full, packed in sub-blocks of at most 255 bytes.
     */
    private fun writeLzw(out: OutputStream, indices: ByteArray) {
        val clear = 256
        val end = 257
        val keys = IntArray(HASH_SIZE) { -1 }
        val codes = IntArray(HASH_SIZE)
        var next = end + 1
        var size = 9
        // block[0] holds the sub-block length, followed by up to 255 data bytes.
        val block = ByteArray(256)
        var blockLength = 0
        var bits = 0
        var bitCount = 0
        fun flushBlock() {
            block[0] = blockLength.toByte()
            out.write(block, 0, blockLength + 1)
            blockLength = 0
        }
        fun emit(code: Int) {
            // At most 7 leftover bits plus a 12-bit code, so bits fits in an Int.
            bits = bits or (code shl bitCount)
            bitCount += size
            while (bitCount >= 8) {
                block[++blockLength] = bits.toByte()
                bits = bits ushr 8
                bitCount -= 8
                if (blockLength == 255) flushBlock()
            }
            // The decoder widens its codes one entry behind the encoder's table.
            if (next > (1 shl size) - 1 && size < 12) size++
        }
        emit(clear)
        // Never empty: width and height were checked to be positive.
        var prefix = indices[0].toInt() and 0xFF
        for (i in 1 until indices.size) {
            val c = indices[i].toInt() and 0xFF
            // The prefix code (< 4096) and the next index, unique per pair, below 2^20.
            val key = prefix shl 8 or c
            var h = key % HASH_SIZE
            // Linear probing. At most 4096 - 258 keys go into 8191 slots, so an empty slot is
            // always found.
            while (keys[h] != -1 && keys[h] != key) h = (h + 1) % HASH_SIZE
            if (keys[h] == key) {
                prefix = codes[h]
                continue
            }
            emit(prefix)
            // Once the table is full, a clear code is sent instead of adding an entry. Emitting
            // the prefix first keeps it at the old code width.
            if (next < 4096) {
                keys[h] = key
                codes[h] = next++
            } else {
                emit(clear)
                keys.fill(-1)
                next = end + 1
                // Reset only after the clear code, which the decoder reads at the old width.
                size = 9
            }
            prefix = c
        }
        emit(prefix)
        emit(end)
        // Leftover bits are padded out to a whole byte.
        if (bitCount > 0) {
            block[++blockLength] = bits.toByte()
            if (blockLength == 255) flushBlock()
        }
        if (blockLength > 0) flushBlock()
    }

    /** A frame's colours at 5 bits a channel, cut at the median into up to 256 boxes. */
    private class Palette(pixels: IntArray) {
        /**
         * 2^15 colour keys, 5 bits for each channel.
         */
        private val count = IntArray(32768)
        /**
         * Sums are kept at full 8 bits, so palette colours are exact means, not 5-bit box centres.
         */
        private val sums = Array(3) { LongArray(32768) }
        private val lookup = IntArray(32768) { -1 }
        val colors: IntArray

        /**
         * The channel with the largest 5-bit range is where this box is cut next.
         */
        private class Box(val keys: IntArray) {
            var channel = 0
            var range = 0

            init {
                for (ch in 0..2) {
                    val r = keys.maxOf { channel(it, ch) } - keys.minOf { channel(it, ch) }
                    if (r > range) {
                        range = r
                        channel = ch
                    }
                }
            }
        }

        init {
            for (p in pixels) {
                val k = key(p)
                count[k]++
                sums[0][k] += (p shr 16 and 0xFF).toLong()
                sums[1][k] += (p shr 8 and 0xFF).toLong()
                sums[2][k] += (p and 0xFF).toLong()
            }
            // One box holding every colour that occurs.
            val boxes = arrayListOf(Box((0 until 32768).filter { count[it] > 0 }.toIntArray()))
            while (boxes.size < 256) {
                // Never empty: each split removes one box and adds two.
                val widest = boxes.maxByOrNull { it.range }!!
                // A range of 0 means every box is a single key. Nothing is left to split, so the
                // palette may be under 256.
                if (widest.range == 0) break
                val sorted = widest.keys.sortedBy { channel(it, widest.channel) }
                // Weighted by pixel counts, not by distinct colours.
                val half = sorted.sumOf { count[it] } / 2
                var cut = 1
                var below = count[sorted[0]]
                // The cut stays in 1..size-1, so both halves are non-empty. Counts 5,1,1,3 give
                // half 5 and a split into [5] and [1,1,3].
                while (cut < sorted.size - 1 && below + count[sorted[cut]] <= half) below += count[sorted[cut++]]
                boxes.remove(widest)
                boxes.add(Box(sorted.subList(0, cut).toIntArray()))
                boxes.add(Box(sorted.subList(cut, sorted.size).toIntArray()))
            }
            colors = IntArray(boxes.size) { i ->
                val keys = boxes[i].keys
                val n = keys.sumOf { count[it].toLong() }
                // n > 0, since a box only holds keys with pixels.
                val rgb = IntArray(3) { ch -> (keys.sumOf { sums[ch][it] } / n).toInt() }
                (rgb[0] shl 16) or (rgb[1] shl 8) or rgb[2]
            }
        }

        /** The palette entry nearest to [pixel]'s colour, worked out once for each 5-bit colour. */
        fun indexOf(pixel: Int): Int {
            val k = key(pixel)
            // The nearest entry is worked out from the first pixel seen with this key. Later
            // pixels with the same key reuse it.
            if (lookup[k] < 0) {
                var best = 0
                var bestDistance = Int.MAX_VALUE
                for ((i, c) in colors.withIndex()) {
                    val dr = (c shr 16 and 0xFF) - (pixel shr 16 and 0xFF)
                    val dg = (c shr 8 and 0xFF) - (pixel shr 8 and 0xFF)
                    val db = (c and 0xFF) - (pixel and 0xFF)
                    val d = dr * dr + dg * dg + db * db
                    if (d < bestDistance) {
                        bestDistance = d
                        best = i
                    }
                }
                lookup[k] = best
            }
            return lookup[k]
        }

        companion object {
            /**
             * The top 5 bits of R, G, B packed as rrrrrgggggbbbbb: 0xFF8040 gives 31<<10 | 16<<5 |
             * 8 = 32264.
             */
            fun key(p: Int) = (p shr 9 and 0x7C00) or (p shr 6 and 0x3E0) or (p shr 3 and 0x1F)
            /**
             * ch 0 is red, 1 is green, 2 is blue, each in 0..31.
             */
            fun channel(key: Int, ch: Int) = key shr (10 - 5 * ch) and 31
        }
    }
}
