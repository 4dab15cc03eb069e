package cn.lorleto.core.main.home

/** The home card's meal order can no longer be paid: the home page asks for its current order again. */
class PayInvalidEvent
