/*
 * Bottom sheet showing a title and a scrollable description, both read from the fragment arguments
 * that newInstance writes under KEY_TITLE and KEY_CONTENT. initViews copies those arguments into
 * the two fields before binding the views, so a fragment built without newInstance shows both
 * texts as null. The close area dismisses the sheet.
 */
package cn.lorleto.core.membercard

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseBottomSheetFragment
import com.app.uicomponent.util.DensityUtil

class MemberCardRightDialog : BaseBottomSheetFragment() {

    private var dialogTitle: String? = ""
    private var dialogContent: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_member_card_right
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        dialogTitle = arguments?.getString(KEY_TITLE)
        dialogContent = arguments?.getString(KEY_CONTENT)

        val titleTv: TextView = findView(R.id.txv_title)
        val messageTv: TextView = findView(R.id.txv_description)
        val closeLayout: LinearLayout = findView(R.id.layout_close)

        titleTv.text = dialogTitle

        // Text taller than 300dp scrolls inside the TextView through ScrollingMovementMethod
        // instead of making the sheet taller.
        messageTv.maxHeight = DensityUtil.dp2px(300f)
        messageTv.movementMethod = ScrollingMovementMethod.getInstance()
        // Keep the parent from stealing touch events while the text scrolls
        messageTv.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_MOVE) view.parent.requestDisallowInterceptTouchEvent(true)
            // Releasing on ACTION_UP lets the parent intercept later gestures again. Returning
            // false leaves the event to the TextView, so its own scrolling still works.
            if (event.action == MotionEvent.ACTION_UP) view.parent.requestDisallowInterceptTouchEvent(false)
            false
        }
        messageTv.text = dialogContent
        closeLayout.setOnClickListener {
            dismiss()
        }
    }

    override fun onDialogHidden() {
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_CONTENT = "content"

        fun newInstance(title: String?, content: String?): MemberCardRightDialog {
            val fragment = MemberCardRightDialog()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_CONTENT, content)
            fragment.arguments = args
            return fragment
        }

    }
}
