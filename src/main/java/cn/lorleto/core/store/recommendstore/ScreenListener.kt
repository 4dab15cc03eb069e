package cn.lorleto.core.store.recommendstore

interface ScreenListener {
    /**
     * A choice of the filter under key was picked (isAdd) or dropped; isSingleSelect: the filter's first
     * choice, which asks for none of the others.
     */
    fun onScreenChanged(isRadio: Boolean, isSingleSelect: Boolean, isAdd: Boolean, key: String, parameter: String)
}
