/*
 * Builds a new list of named filters on each call. Each array holds 20 values laid out as a 4x5
 * colour matrix: red, green, blue and alpha rows, with an offset on the 0 to 255 scale in the
 * fifth column. For example, the 反色 red row gives red' = -red + 255, so 200 becomes 55.
 */
package com.welviren.tiaoselr.util

import com.welviren.tiaoselr.entity.SynthesisModel

/** The patterns the synthesis screen offers; the first one leaves the background as it is. */
object SynthesisPatterns {

    /**
     * A new mutable list on each call, so a caller's edits don't reach later calls.
     */
    @JvmStatic
    fun getPatterns(): MutableList<SynthesisModel> = mutableListOf(
        SynthesisModel("原图", floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
        SynthesisModel("黑白", floatArrayOf(
            0.299f, 0.587f, 0.114f, 0f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0f,
            0.299f, 0.587f, 0.114f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
        SynthesisModel("怀旧", floatArrayOf(
            0.393f, 0.769f, 0.189f, 0f, 0f, 0.349f, 0.686f, 0.168f, 0f, 0f,
            0.272f, 0.534f, 0.131f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
        SynthesisModel("反色", floatArrayOf(-1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f)),
        SynthesisModel("暖阳", floatArrayOf(1.2f, 0f, 0f, 0f, 20f, 0f, 1f, 0f, 0f, 10f, 0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
        SynthesisModel("冷调", floatArrayOf(0.8f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 10f, 0f, 0f, 1.2f, 0f, 20f, 0f, 0f, 0f, 1f, 0f)),
        SynthesisModel("剪影", floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -0.3f, -0.59f, -0.11f, 0f, 255f))
    )
}
