/*
 * Edits the user's nickname on one screen and hands the saved text back to whichever activity
 * started it for a result. The caller launches it through start with an edit type and the current
 * value, and initView reads both back from the intent. For the nickname type it shows the input
 * with an emoji filter and a length filter, and the OK button is enabled only while the text is
 * non-empty. Tapping OK stores the text in mInputValue and asks UserInfoViewModel to update it.
 * When userInfoLiveData then emits a non-null value, that stored text is returned with RESULT_OK.
 */
package cn.lorleto.core.setting

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.SimpleTextWatcher
import cn.lorleto.core.common.util.TextFilterUtils
import cn.lorleto.core.common.util.TextLengthLimiter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class EditUserInfoActivity : BaseActivity() {
    private var useInfoEditViewModel: UserInfoViewModel? = null
    private var mEditType = EDIT_NICKNAME
    private var mEditValue: String? = null
    /**
     * Written by the OK click handler and read later by the LiveData observer, so it carries the
     * submitted text across the asynchronous save.
     */
    private var mInputValue: String? = null
    /**
     * Enables touch focus before requesting it, so the nickname field can take input as soon as
     * the screen opens.
     */
    private fun focusEditText(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(5)
    }

    /**
     * The caller receives both the edit type and the value, so it can tell which field changed;
     * finish closes this screen right after.
     */
    private fun returnResult(value: String?) {
        val intent = Intent()
        intent.putExtra(KEY_EDIT_TYPE, mEditType)
        intent.putExtra(KEY_EDIT_VALUE, value)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setOkButtonEnabled(isEnabled: Boolean) {
        val okButton = findViewById<Button>(R.id.btn_edit_ok)
        okButton.isEnabled = isEnabled
    }

    private fun saveUserInfo(nickname: String?, sex: Int?, province: String?, city: String?, birthday: String?) {
        // Relies on initView having assigned the view model; the OK listener can only fire after
        // initView returns, by which time it is set.
        useInfoEditViewModel!!.updateUserInfo(nickname, sex, province, city, birthday)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun initView() {
        //标题
        var titleText = ""
        // An intent without this extra falls back to nickname editing; any other type leaves the
        // title empty and shows no input.
        mEditType = intent.getIntExtra(KEY_EDIT_TYPE, EDIT_NICKNAME)
        mEditValue = intent.getStringExtra(KEY_EDIT_VALUE)
        if (mEditType == EDIT_NICKNAME) {
            findViewById<View>(R.id.edit_user_nickname_layout).visibility = View.VISIBLE
            titleText = getString(R.string.setting_title_nickname)
            if (mEditValue != null) {
                findViewById<EditText>(R.id.user_info_nickname_edit).setText(mEditValue)
                // Puts the caret after the existing text, for example at index 5 for a
                // five-character name.
                findViewById<EditText>(R.id.user_info_nickname_edit).setSelection(findViewById<EditText>(R.id.user_info_nickname_edit).text.length)
            }
            val editText = findViewById<EditText>(R.id.user_info_nickname_edit)
            focusEditText(this, editText)
            // The initial states of the delete and OK buttons are set here by hand, because the
            // text watcher is attached later and does not see the setText above.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.user_info_nickname_edit).text.toString())) {
                findViewById<View>(R.id.user_info_delete_btn).visibility = View.GONE
                setOkButtonEnabled(false)
            } else {
                findViewById<View>(R.id.user_info_delete_btn).visibility = View.VISIBLE
                setOkButtonEnabled(true)
            }
            findViewById<View>(R.id.user_info_delete_btn).setOnClickListener { v: View ->
                findViewById<EditText>(R.id.user_info_nickname_edit).setText("")
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        initTitle(titleText, true, true)

        // 点击确定按钮
        findViewById<View>(R.id.btn_edit_ok).setOnClickListener { v: View ->
            mInputValue = ""
            if (mEditType == EDIT_NICKNAME) {
                mInputValue = findViewById<EditText>(R.id.user_info_nickname_edit).text.toString()
                saveUserInfo(mInputValue, null, null, null, null)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        val emojiFilter = TextFilterUtils.emojiFilter()
        // Caps the nickname at MAX_NAME_TEXT_LENGTH, which is 12, with the flag passed as it
        // stands.
        val lengthFilter: InputFilter = TextLengthLimiter.getInstance()
                .lengthFilter(MAX_NAME_TEXT_LENGTH, true)
        findViewById<EditText>(R.id.user_info_nickname_edit).filters = arrayOf(emojiFilter, lengthFilter)
        findViewById<EditText>(R.id.user_info_nickname_edit).addTextChangedListener(object : SimpleTextWatcher() {
            // Only the delete button's visibility follows the text here; emptying the field, for
            // example with that button, hides it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<View>(R.id.user_info_delete_btn).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.user_info_delete_btn).visibility = View.VISIBLE
                }
            }

            // Keeps OK disabled while the field is empty, so a blank nickname cannot be submitted.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    setOkButtonEnabled(false)
                } else {
                    setOkButtonEnabled(true)
                }
            }
        })

        //实例化viewModel
        useInfoEditViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // A null emission is ignored, so the screen stays open until a non-null result arrives.
        useInfoEditViewModel!!.userInfoLiveData.observe(this, Observer { result ->
            if (result != null) {
                //保存成功
                returnResult(mInputValue)
            }
        })

    }

    override fun initData() {}

    companion object {
        // value key
        const val KEY_EDIT_TYPE = "edit_type"
        // value key
        const val KEY_EDIT_VALUE = "edit_value"
        // 0:编辑昵称，1：编辑地址
        const val EDIT_NICKNAME = 0
        /**
         * initView has no branch for this type.
         */
        const val EDIT_ADRESS = 1
        private const val MAX_NAME_TEXT_LENGTH = 12
        private const val MAX_ADDRESS_TEXT_LENGTH = 80
        private val TAG = "debug"

        /**
         * Does nothing for a null activity. Otherwise the result comes back to the caller under
         * the given requestCode.
         */
        fun start(activity: Activity?, requestCode: Int, type: Int, value: String) {
            if (activity == null) { return }
            val intent = Intent(activity, EditUserInfoActivity::class.java)
            intent.putExtra(KEY_EDIT_TYPE, type)
            intent.putExtra(KEY_EDIT_VALUE, value)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
