package cn.lorleto.core.main.mall

/** Goods went into the cart: the cart's count after it. */
class AddCarEvent(val count: Int)
