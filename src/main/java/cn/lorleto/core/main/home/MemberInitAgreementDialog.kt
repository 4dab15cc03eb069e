/*
 * Shows an agreement dialog whose two text blocks link each occurrence of one phrase to the member
 * agreement web page, above agree and disagree buttons. The chained setters must run before the
 * views are built: setListeners supplies the button actions, while setAutoDismiss and
 * setBackDismiss decide whether a press or the back key closes it. Each press is reported to
 * AnalyticsReporter before the caller's listener runs.
 */
package cn.lorleto.core.main.home

import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.dialog.BaseDialogFragment
import cn.lorleto.core.common.util.AppLinkRouter
import com.app.uicomponent.util.ResourceHelper2
import com.qmuiteam.qmui.span.QMUITouchableSpan

class MemberInitAgreementDialog : BaseDialogFragment() {
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null
    /**
     * Read only in initViews, so it must be set before the views are built; false installs a key
     * listener on the dialog.
     */
    private var backDismiss: Boolean = true
    private var autoDismiss: Boolean = true

    fun setAutoDismiss(dismiss: Boolean): MemberInitAgreementDialog {
        autoDismiss = dismiss
        return this
    }

    fun setBackDismiss(dismiss: Boolean): MemberInitAgreementDialog {
        backDismiss = dismiss
        return this
    }

    /**
     * The negative listener cannot be null here but the positive one can; a button with no
     * listener still reports its analytics event but neither calls anything nor dismisses.
     */
    fun setListeners(negativeListener: View.OnClickListener, listener: View.OnClickListener?): MemberInitAgreementDialog {
        this.negativeListener = negativeListener
        positiveListener = listener

        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing both listeners keeps no caller references after closing; if the same instance
        // is shown again without a new setListeners call, its buttons only report analytics.
        if (positiveListener != null) {
            positiveListener = null
        }
        if (negativeListener != null) {
            negativeListener = null
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_agreement_member_init

    override fun initViews() {
        val txvAgreement = findView<TextView>(R.id.txv_agreement_member_init_content)
        val txvAgreementBottom = findView<TextView>(R.id.txv_agreement_member_init_content_bottom)
        val btnDisagree = findView<Button>(R.id.btnMemberInitCancel)
        val btnAgree = findView<Button>(R.id.btnMemberInitConfirm)

        txvAgreement?.run {
            isClickable = true
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            text = highlightText(getString(R.string.text_agreement_member_init_content),
                    getString(R.string.wangyuhuiyuanfuwuxieyi),
                    ResourceHelper2.getColor(R.color.blueText),
                    ResourceHelper2.getColor(R.color.colorTransparent)
                    )
        }

        txvAgreementBottom?.run {
            isClickable = true
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            text = highlightText(getString(R.string.text_agreement_member_init_content_bottom),
                    getString(R.string.wangyuhuiyuanfuwuxieyi),
                    ResourceHelper2.getColor(R.color.blueText),
                    ResourceHelper2.getColor(R.color.colorTransparent)
            )
        }

        btnDisagree?.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_DIALOG_PACT_DISAGREE")
            // The dismiss sits inside run, so autoDismiss only takes effect when a listener is
            // set.
            negativeListener?.run {
                onClick(it)
                if (autoDismiss) {
                    dismissFromUser()
                }
            }
        }

        btnAgree?.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_DIALOG_PACT_AGREE")
            positiveListener?.run {
                onClick(it)
                if (autoDismiss) {
                    dismissFromUser()
                }
            }
        }

        // Swallow the back key so the dialog cannot be dismissed with it
        if (!backDismiss) {
            // Skipped if the dialog does not exist yet; returning true for KEYCODE_BACK consumes
            // both its down and up events while other keys pass on.
            dialog?.run {
                setOnKeyListener { _, keyCode, _ ->
                     isBackKey(keyCode)
                }
            }
        }
    }

    private fun isBackKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onSetup() {

    }

    // Makes every occurrence of highlight a link to the member agreement page
    private fun highlightText(text: String, highlight: String, highlightTextNormalColor: Int, highlightBgNormalColor: Int): SpannableString {
        val spannable = SpannableString(text)

        // start jumps to the end of each match, so matches never overlap: highlighting "aa" in
        // "aaa" links only characters 0 to 2.
        var start = 0
        do {
            val indexOfHighlight = text.indexOf(highlight, start)
            // Example: text "Read X and X" with highlight "X" finds 5, then 11, giving spans 5 to
            // 6 and 11 to 12; the third search returns -1 and breaks.
            if (indexOfHighlight > -1) {
                start = indexOfHighlight + highlight.length

                // The text and background colours are each passed twice; a click opens the page
                // through AppLinkRouter with the fragment's context.
                val highlightClickableSpan = object : QMUITouchableSpan(highlightTextNormalColor, highlightTextNormalColor, highlightBgNormalColor, highlightBgNormalColor) {

                    override fun onSpanClick(widget: View) {
                        AppLinkRouter.openWebPage(context, "http://agreement.example/agreement/member-agreement.html", null, false)
                    }
                }

                spannable.setSpan(highlightClickableSpan, indexOfHighlight, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                break
            }
        } while (true)

        return spannable
    }

}
