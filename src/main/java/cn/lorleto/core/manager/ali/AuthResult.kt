package cn.lorleto.core.manager.ali

/**
 * An Alipay authorization result map: resultStatus "9000" is success; result is the SDK's result text.
 * removeBrackets strips the braces the SDK puts around values.
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {

    val resultStatus: String? = value(rawResult, "resultStatus", removeBrackets)
    val result: String? = value(rawResult, "result", removeBrackets)

    private fun value(rawResult: Map<String, String>?, key: String, removeBrackets: Boolean): String? {
        val v = rawResult?.get(key) ?: return null
        return if (removeBrackets) v.removePrefix("{").removeSuffix("}") else v
    }
}
