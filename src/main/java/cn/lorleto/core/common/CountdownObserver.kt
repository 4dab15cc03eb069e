package cn.lorleto.core.common

import io.reactivex.observers.DisposableObserver

/**
 * An observer for timers and one-shot values: only onNext needs overriding.
 */
abstract class CountdownObserver<T> : DisposableObserver<T>() {
    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {
    }
}
