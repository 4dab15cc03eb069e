/*
 * Shows the agreement text with every occurrence of a set phrase turned into a tappable link, plus
 * cancel and confirm buttons. Callers configure it through the chaining setters. The back-key
 * setting is read once in initViews, so it must be set before the views are built, while the
 * listeners and the auto-dismiss flag are read at click time. Each button reports an analytics
 * event, then runs the caller's listener and may dismiss the dialog. Dismissal drops both
 * listeners, so a reused instance needs them set again.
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

/**
 * 描述：协议Dialog
 */
class PrivacyDialog : BaseDialogFragment() {
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null
    /**
     * When false, initViews installs a key listener that swallows the back key.
     */
    private var backDismiss : Boolean = true
    private var autoDismiss : Boolean = true

    override fun getLayoutId(): Int = R.layout.dialog_agreement_privacy

    override fun initViews() {
        val tv: TextView? = view?.findViewById(R.id.txv_agreement_content)
        val btnCancel: Button? = view?.findViewById(R.id.btnPrivacyCancel)
        val btnConfirm: Button? = view?.findViewById(R.id.btnPrivacyConfirm)
        tv?.isClickable = true
        tv?.highlightColor = Color.TRANSPARENT
        // Without this movement method the link spans never receive taps, and the transparent
        // highlight hides the press tint.
        tv?.movementMethod = LinkMovementMethod.getInstance()
        tv?.text = highlightText(
            getString(R.string.text_agreement_privacy_content),
            getString(R.string.yonghuyinsixieyi),
            ResourceHelper2.getColor(R.color.blueText),
            ResourceHelper2.getColor(R.color.colorTransparent)
        )

        btnCancel?.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_DIALOG_PACT_DISAGREE")
            // With no listener set, a tap is only reported and the dialog stays open, even when
            // autoDismiss is true.
            negativeListener?.apply {
                this.onClick(it)
                if (autoDismiss)
                    dismissFromUser()
            }
        }

        btnConfirm?.setOnClickListener {
            AnalyticsReporter.reportEventWithUser(context, "APP_HOME_DIALOG_PACT_AGREE")
            positiveListener?.apply {
                this.onClick(it)
                if (autoDismiss)
                    dismissFromUser()
            }
        }

        if (!backDismiss) {
            dialog?.setOnKeyListener { dialog, keyCode, event -> onBackKey(dialog, keyCode, event) }
        }
    }

    fun setAutoDismiss(autoDismiss : Boolean) : PrivacyDialog {
        this.autoDismiss = autoDismiss
        return this
    }

    fun setBackDismiss(backDismiss: Boolean): PrivacyDialog {
        this.backDismiss = backDismiss
        return this
    }

    /**
     * The negative listener is required, but the positive one may be null, which leaves confirm as
     * report-only.
     */
    fun setButtonListeners(negativeListener: View.OnClickListener, posListener: View.OnClickListener?): PrivacyDialog {
        this.negativeListener = negativeListener
        this.positiveListener = posListener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (positiveListener != null) {
            positiveListener = null
        }
        if (negativeListener != null) {
            negativeListener = null
        }
    }

    /**
     * Consumes both the down and up events of the back key, and other keys fall through to default
     * handling.
     */
    private fun onBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    /**
     * Each search starts from the end of the previous match, so matches never overlap. For text
     * "ab-ab" and phrase "ab", spans cover 0..2 and 3..5, then indexOf returns -1 and the string
     * is returned.
     */
    private fun highlightText(
        text: String,
        highlight: String,
        highlightTextNormalColor: Int,
        highlightBgNormalColor: Int
    ): SpannableString? {
        val spannableString = SpannableString(text)
        var fromIndex = 0
        while (true) {
            val highlightTextIndex = text.indexOf(highlight, fromIndex)
            if (highlightTextIndex <= -1) {
                return spannableString
            }
            val toIndex = highlightTextIndex + highlight.length
            fromIndex = toIndex
            // Normal and pressed colors are the same pair, so a press changes nothing visible, and
            // every match opens the same page.
            spannableString.setSpan(
                object : QMUITouchableSpan(
                    highlightTextNormalColor,
                    highlightTextNormalColor,
                    highlightBgNormalColor,
                    highlightBgNormalColor
                ) {
                    override fun onSpanClick(widget: View) {
                        AppLinkRouter.openUrl(
                            context,
                            "http://docs.example/agreement/yonghuyinsixy.html",
                            null,
                            false
                        )
                    }
                }, highlightTextIndex, toIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
