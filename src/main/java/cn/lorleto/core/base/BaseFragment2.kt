package cn.lorleto.core.base

import android.os.Bundle
import android.view.View
import io.reactivex.disposables.Disposable

/**
 * A BaseFragment that reads its arguments and readies its views once the view exists
 * (loadArguments, then onUiReady), and releases what it holds when the view goes.
 */
abstract class BaseFragment2 : BaseFragment() {

    protected open fun loadArguments() {
    }

    protected open fun onUiReady() {
    }

    protected open fun releaseResources() {
    }

    /** Disposed with the fragment. */
    fun addDisposable(disposable: Disposable) = addSubscription(disposable)

    fun register(disposable: Disposable) = addSubscription(disposable)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        loadArguments()
        onUiReady()
    }

    override fun onDestroyView() {
        releaseResources()
        super.onDestroyView()
    }
}
