/*
 * Builds a multipart form upload holding one file and optional text fields. Callers get an
 * UploadBodyBuilder from createBuilder, add string fields with addParam and call build. The
 * multipart body is then assembled from the builder's file and map each time getMultipartBody or
 * buildMultipartBody is called.
 */
package cn.lorleto.core.common.network

import java.io.File
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadBody
private constructor(builder: UploadBodyBuilder) {

    private val file: File? = builder.file

    private val params: HashMap<String, String?>? = builder.params

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")

        private val IMAGE_MEDIA_TYPE = MediaType.parse("image/jpg")

        fun getJsonMediaType() = JSON_MEDIA_TYPE

        fun getImageMediaType() = IMAGE_MEDIA_TYPE

        fun createBuilder(file: File) = UploadBodyBuilder(file)
    }

    fun getMultipartBody() = buildMultipartBody()

    fun buildMultipartBody() : MultipartBody {
        // The file is always typed as image/jpg and sent under the form field name file, whatever
        // its real content.
        val fileBody = RequestBody.create(IMAGE_MEDIA_TYPE, file)
        val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file!!.name, fileBody)
        if (null != params && !params.isEmpty()) {
            // Each param becomes its own form-data part with no content type; because this is a
            // HashMap, the parts do not follow insertion order.
            for(key in params.keys) {
                val requestBody = RequestBody.create(null, params[key])
                multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), requestBody)
            }
        }
        return multipartBuilder.build()
    }

    class UploadBodyBuilder(file: File) {

        internal val file = file

        internal val params = HashMap<String, String?>()

        companion object {

            private val PAGE_SIZE = 20
        }

        fun build() = UploadBody(this)

        /**
         * A repeated key replaces the earlier value; the builder is returned so calls can be
         * chained.
         */
        fun addParam(key: String, value: String?) : UploadBodyBuilder {
            params.put(key, value)
            return this
        }
    }
}
