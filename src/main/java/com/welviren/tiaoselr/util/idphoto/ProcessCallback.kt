package com.welviren.tiaoselr.util.idphoto

/** The answer of IdPhotoProcessor, given on the UI thread. */
interface ProcessCallback {
    /** [result]: the person on a transparent background, as a PNG in base64. */
    fun onSuccess(result: String)

    /**
     * [msg] is text ready to show to the user.
     */
    fun onError(msg: String)
}
