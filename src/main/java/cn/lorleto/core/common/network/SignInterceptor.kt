/*
 * Adds authorization, version and signature headers to each outgoing OkHttp request. intercept
 * reads the request body as UTF-8 text and joins the token and app version into a key=value
 * string. It puts that string, the body and a salt into a JSON map and sends the MD5 hex of the
 * JSON as X-Sign. The version name is read once when the interceptor is constructed, while the
 * token is read again for each request.
 */
package cn.lorleto.core.common.network

import android.text.TextUtils
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.JsonUtil2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.manager.UserManager2
import java.io.IOException
import java.nio.charset.Charset
import java.util.LinkedHashMap
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class SignInterceptor : Interceptor {

    private val utf8Charset : Charset = Charset.forName("UTF-8")

    private var versionName : String = ""

    /**
     * Read only once here, so a changed version name is picked up only by a new interceptor
     * instance.
     */
    init {
        versionName = AppLinkRouter.getVersionName()
    }

    private fun logHttp(request: Request, response: Response) {
        var requestBody: String? = null
        var responseBody: String? = null

        var url: String? = null

        if (request.body() != null) {
            val buffer = Buffer()
            try {
                request.body()?.writeTo(buffer)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            url = request.url().toString()
            requestBody = buffer.clone().readString(utf8Charset)
        }

        //拿到返回的值数据
        val responseHttpBody = response.body()
        if (responseHttpBody != null) {
            val responseSource = responseHttpBody.source()
            try {
                responseSource?.request(java.lang.Long.MAX_VALUE)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            responseBody = responseSource?.buffer()?.clone()?.readString(utf8Charset)
        }
        LogUtil2.log("Log_Http", "url : " + url
                + "\nheader : " + JsonUtil2.toJson(request.headers())
                + "\nrequestBody : " + requestBody
                + "\nresponse : " + responseBody
        )
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var body = ""
        val requestBody = request.body()
        if (requestBody != null) {
            val buffer = Buffer()
            // Copies the body bytes into a local buffer so they can be read as text for signing.
            requestBody.writeTo(buffer)
            body = buffer.clone().readString(utf8Charset)
        }

        val token = UserManager2.lazyInstance.tokenText

        val requestBuilder = request.newBuilder()
        // The token header is sent even when empty, but the signed string below includes the token
        // only when it is non-empty, so with no token the string holds just X-Version.
        requestBuilder.addHeader("X-Authorization", token)
        requestBuilder.addHeader("X-Version", versionName)
        // LinkedHashMap keeps insertion order, so the signed string always lists X-Authorization
        // before X-Version.
        val map = LinkedHashMap<String, String?>()
        if (!TextUtils.isEmpty(token)) {
            map.put("X-Authorization", token)
        }
        map.put("X-Version", versionName)
        var header = ""
        val simpleHeader = LinkedHashMap<String, String>()
        for ((key, value) in map) {
            header += "$key=$value&"
        }
        // Drops the trailing ampersand; the map always holds X-Version, so the string is never
        // empty here. Example: token abc and version 1.0 give X-Authorization=abc&X-Version=1.0.
        header = header.substring(0, header.length - 1)

        simpleHeader.put("header", header)
        // An empty or absent body leaves the body key out of the JSON entirely, rather than
        // signing an empty string.
        if (!TextUtils.isEmpty(body)) {
            simpleHeader.put("body", body)
        }
        simpleHeader.put("salt", "YOUR_SIGN_SALT")

        val json = JsonUtil2.toJson(simpleHeader)
        // The sign depends on the exact JSON text, so both key order and the serializer's
        // formatting change the result.
        val sign = Md5Util.md5Hex(json)
        requestBuilder.addHeader("X-Sign", sign)
        val response = chain.proceed(requestBuilder.build())

        return response
    }
}
