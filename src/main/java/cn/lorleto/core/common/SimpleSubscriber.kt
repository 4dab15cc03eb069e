package cn.lorleto.core.common

import io.reactivex.subscribers.DisposableSubscriber

/**
 * A subscriber that hears only onNext: an error or the end passes in silence.
 */
abstract class SimpleSubscriber<T> : DisposableSubscriber<T>() {

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {
    }
}
