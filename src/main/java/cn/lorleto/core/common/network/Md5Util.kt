package cn.lorleto.core.common.network

import java.security.MessageDigest

object Md5Util {
    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    fun md5Hex(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
