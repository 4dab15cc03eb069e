package cn.lorleto.core.store.bookseat

/** The seats chosen so far, under the other name the seat adapters use. */
typealias BookSeatSelection = BookSeatRepository
