package lib.codec.base.util.encode

import android.util.Base64

/**
 * Base64 with android.util.Base64 flags (e.g. 10 = URL_SAFE | NO_WRAP).
 */
object CryptoBase64 {
    @JvmStatic
    fun encode(data: ByteArray, flags: Int): String = Base64.encodeToString(data, flags)
}
