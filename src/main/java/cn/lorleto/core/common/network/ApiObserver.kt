package cn.lorleto.core.common.network

/** The API subscriber (onSuccess / onFailure) under its other name. */
typealias ApiObserver<T> = ApiSubscriber<T>
