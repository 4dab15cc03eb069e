/*
 * Single-method callback that hands the chosen birthday string to its implementer.
 */
package cn.lorleto.core.yulecard

/**
 * 生日选择完毕通知
 */
interface OnBirthdaySelectListener {
    fun onBirthdaySelected(birthday: String)
}
