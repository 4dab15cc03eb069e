/*
 * Shows the user-agreement text with every occurrence of the agreement title made clickable, each
 * opening the same in-app web page. Callers configure the dialog through the chained setters
 * before it is shown, because initViews reads the listeners and flags when it wires the buttons.
 * Each button reports an analytics event, then forwards the click to its listener and, if
 * autoDismiss is set, closes the dialog. onDismiss clears both listeners.
 */
package cn.lorleto.core.main.home

import app.analytics.AnalyticsReporter
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.dialog.BaseDialogFragment
import cn.lorleto.core.common.util.AppLinkRouter
import com.app.uicomponent.util.ResourceHelper2
import com.qmuiteam.qmui.span.QMUITouchableSpan

/**
 * 协议弹窗
 */
class AgreementDialog : BaseDialogFragment() {

    /**
     * If this is null, the confirm button only reports its event and does not dismiss the dialog.
     */
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null
    /**
     * Read only in initViews, so setBackDismiss has no effect once the views are set up.
     */
    private var backDismiss = true
    private var autoDismiss = true

    override fun getLayoutId(): Int = R.layout.dialog_agreement_user

    override fun initViews() {
        val txvContent = view?.findViewById<TextView>(R.id.txv_agreement_user_content)
        val btnCancel = view?.findViewById<Button>(R.id.btnUserCancel)
        val btnConfirm = view?.findViewById<Button>(R.id.btnUserConfirm)

        txvContent?.isClickable = true
        txvContent?.highlightColor = Color.TRANSPARENT
        txvContent?.movementMethod = LinkMovementMethod.getInstance()
        txvContent?.text = highlightText(
            getString(R.string.text_agreement_user_content),
            getString(R.string.yonghufuwuxieyi),
            ResourceHelper2.getColor(R.color.blueText),
            ResourceHelper2.getColor(R.color.colorTransparent)
        )

        // The event is reported on every click, but the dialog is dismissed only when a listener
        // is set and autoDismiss is true.
        btnCancel?.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_DIALOG_PACT_DISAGREE")
            val listener = negativeListener
            if (listener != null) {
                listener.onClick(it)
                if (autoDismiss) {
                    dismissFromUser()
                }
            }
        }
        btnConfirm?.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_DIALOG_PACT_AGREE")
            val listener = positiveListener
            if (listener != null) {
                listener.onClick(it)
                if (autoDismiss) {
                    dismissFromUser()
                }
            }
        }
        if (!backDismiss && dialog != null) {
            // 拦截返回键，禁止返回关闭
            dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
    }

    fun setAutoDismiss(dismiss: Boolean): AgreementDialog {
        autoDismiss = dismiss
        return this
    }

    fun setBackDismiss(dismiss: Boolean): AgreementDialog {
        backDismiss = dismiss
        return this
    }

    /**
     * The negative listener is required, while the positive one may be null.
     */
    fun setButtonListeners(negativeListener: View.OnClickListener, listener: View.OnClickListener?): AgreementDialog {
        this.negativeListener = negativeListener
        positiveListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dialog that is shown again after dismissal needs setButtonListeners called again, or
        // its buttons will not dismiss it.
        if (positiveListener != null) {
            positiveListener = null
        }
        if (negativeListener != null) {
            negativeListener = null
        }
    }

    // 将文本中所有出现的 highlight 设为可点击的协议链接
    private fun highlightText(text: String, highlight: String, highlightTextNormalColor: Int, highlightBgNormalColor: Int): SpannableString {
        val spannable = SpannableString(text)
        var end: Int
        var start = 0
        // The match index is stored in end, and start then moves past the match. Example: with
        // text "ab XY cd XY" and highlight "XY", the spans cover 3..5 and 9..11, and the next
        // search returns -1, ending the loop.
        while (text.indexOf(highlight, start, false).also { end = it } > -1) {
            start = end + highlight.length
            // The range is [end, start), which is exactly the matched substring.
            spannable.setSpan(
                object : QMUITouchableSpan(
                    highlightTextNormalColor,
                    highlightTextNormalColor,
                    highlightBgNormalColor,
                    highlightBgNormalColor
                ) {
                    // Every span opens the same page, whichever occurrence is tapped.
                    override fun onSpanClick(widget: View) {
                        AppLinkRouter.openInAppWebPage(
                            context,
                            "http://static.example/agreement/appyonghuxy.html",
                            null,
                            false
                        )
                    }
                },
                end,
                start,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }
}
