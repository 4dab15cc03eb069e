package cn.lorleto.core.data

/**
 * A goods item with the quantity picked in an add/remove widget.
 */
class Goods(var selectCount: Int = 0)
