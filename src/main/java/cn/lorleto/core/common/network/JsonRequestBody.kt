/*
 * Collects request fields in a builder and turns them into an OkHttp body with a JSON media type.
 * The constructor takes the builder's map by reference, and requestBody serializes it with
 * JsonUtil2 on every read.
 */
package cn.lorleto.core.common.network

import cn.lorleto.core.common.util.JsonUtil2
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * okHttp json 请求body
 */

class JsonRequestBody private constructor(builder: JsonRequestBody.JsonBuilder) {

    companion object JsonRequestBodyFactory {

        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

        fun newBuilder(): JsonBuilder {
            return JsonBuilder()
        }

    }

    class JsonBuilder internal constructor() {
        internal val mParams: HashMap<String, Any?> = HashMap<String, Any?>()

        fun build(): JsonRequestBody {
            return JsonRequestBody(this)
        }

        /**
         * Adding an existing key again replaces its value; the builder is returned so calls can be
         * chained.
         */
        fun addParam(key: String, value: Any?): JsonBuilder {
            mParams[key] = value
            return this
        }

        companion object {
            private val PAGE_SIZE = 20
        }

    }


    private val mParams: HashMap<String, Any?>?

    init {
        this.mParams = builder.mParams
    }

    val requestBody: RequestBody
        get() {
            // An empty map sends an empty string, not an empty JSON object.
            return RequestBody.create(
                JSON,
                if (mParams == null || mParams.isEmpty()) "" else JsonUtil2.toJson(
                    mParams
                )
            )
        }


}
