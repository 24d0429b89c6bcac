package com.welviren.tiaoselr.util

import java.security.MessageDigest

/** Encodes a password before it is sent or kept: the MD5 digest of its UTF-8 bytes, as lowercase hex. */
object PasswordCipher {
    /**
     * Same input, same output: always 32 hex characters, two for each of MD5's 16 bytes.
     */
    @JvmStatic
    fun encode(password: String): String =
        MessageDigest.getInstance("MD5").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
}
