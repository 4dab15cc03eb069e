package cn.lorleto.core.manager.ali

/** The result map of an Alipay payment; resultStatus "9000" means paid. */
class PayResult(private val rawResult: Map<String, String>?) {
    var resultStatus: String? = null
        private set

    fun parseResult() {
        resultStatus = rawResult?.get("resultStatus")
    }
}
