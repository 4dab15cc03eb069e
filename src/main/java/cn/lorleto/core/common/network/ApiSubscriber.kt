package cn.lorleto.core.common.network

/**
 * ApiSubscriber2 with a failure hook: onFailure hears every error after its toast.
 */
abstract class ApiSubscriber<T>(needShowToast: Boolean = true) : ApiSubscriber2<T>(needShowToast) {

    override fun onBusinessError(e: Throwable) {
        onFailure(e)
    }

    protected open fun onFailure(e: Throwable) {
    }
}
