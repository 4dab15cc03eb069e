package cn.lorleto.core.store.search

/** The store search's view model under its other name. */
typealias SearchViewModel = StoreSearchViewModel
