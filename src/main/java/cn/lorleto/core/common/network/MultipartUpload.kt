/*
 * Builds a multipart/form-data body that carries one file plus plain text fields. The builder is
 * created with the file and gathers fields in a map, and build hands both to the upload object by
 * reference; each read of multipartBody calls buildMultipartBody again and yields a new body.
 */
package cn.lorleto.core.common.network

import java.io.File
import java.util.HashMap
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * OkHttp3 上传Multipart/form-data 格式数据
 */

class MultipartUpload private constructor(builder: MultipartBuilder) {

    companion object MultipartUploadFactory {

        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

        val IMAGE: MediaType? = MediaType.parse("image/jpg")

        fun newBuilder(file: File) = MultipartBuilder(file)

    }

    class MultipartBuilder internal constructor(file: File) {
        internal val mFile: File = file
        internal val mParams: HashMap<String, String?> = HashMap<String, String?>()

        fun build(): MultipartUpload {
            return MultipartUpload(this)
        }

        fun addParam(key: String, value: String?): MultipartBuilder {
            mParams[key] = value
            return this
        }

        companion object {
            private val PAGE_SIZE = 20
        }

    }


    private val mFile: File?
    private val mParams: HashMap<String, String?>?

    init {
        this.mParams = builder.mParams
        this.mFile = builder.mFile
    }

    val multipartBody: MultipartBody
        get() = buildMultipartBody()


    fun buildMultipartBody(): MultipartBody {
        // The file part is typed image/jpg whatever the file holds.
        val fileBody = RequestBody.create(IMAGE, mFile)
        val multiBuilder = MultipartBody.Builder()
        multiBuilder.setType(MultipartBody.FORM)
        // The file goes under the fixed field name avatarFile with its own file name; the builder
        // only takes a non-null File, so the !! holds.
        multiBuilder.addFormDataPart("avatarFile", mFile!!.name, fileBody)
        if (mParams != null && !mParams.isEmpty()) {
            // HashMap keeps no fixed key order, so the text parts can come out in any order; each
            // has only a Content-Disposition header and no media type.
            for (key in mParams.keys) {
                multiBuilder.addPart(
                    Headers.of(
                        "Content-Disposition",
                        "form-data; name=\"" + key + "\""
                    ),
                    RequestBody.create(null, mParams[key])

                )
            }
        }
        return multiBuilder.build()
    }

}
