package cn.lorleto.core.common

import io.reactivex.observers.DisposableObserver

/**
 * An observer for timers and one-shot values: only onNext (or handleTick, which it calls) needs overriding.
 */
abstract class CountdownObserver<T> : DisposableObserver<T>() {
    override fun onNext(t: T) = handleTick(t)

    open fun handleTick(count: T) {}

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {
    }
}
