package cn.lorleto.core.common.util

import android.text.InputFilter

class TextLengthLimiter private constructor() {

    /** At most maxLength characters; showTip tells the user when typed text is cut. */
    fun lengthFilter(maxLength: Int, showTip: Boolean): InputFilter = object : InputFilter.LengthFilter(maxLength) {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: android.text.Spanned, dstart: Int, dend: Int): CharSequence? {
            val result = super.filter(source, start, end, dest, dstart, dend)
            if (result != null && showTip) ToastUtils.showShort("最多输入${maxLength}个字")
            return result
        }
    }

    companion object {
        private val instance = TextLengthLimiter()

        fun getInstance(): TextLengthLimiter = instance
    }
}
