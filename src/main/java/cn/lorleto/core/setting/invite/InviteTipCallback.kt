package cn.lorleto.core.setting.invite

/**
 * What a dialog that shows a picture hears: the picture was saved, or the member confirmed or cancelled.
 */
interface InviteTipCallback {
    fun onSaveSuccess()

    fun onConfirm()

    fun onCancel()
}
