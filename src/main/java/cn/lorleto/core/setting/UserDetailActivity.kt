/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday, location) and lets each
 * item be edited. Values are read from UserManager2.lazyInstance, and edits are sent through
 * UserInfoViewModel, whose LiveData observers refresh the rows. A new avatar passes through
 * several steps: a permission request, AvatarChoiceDialog, a camera or gallery result, a crop by
 * ClipImageActivity, a 2 MB size check, and then the upload. Gender and birthday share one bottom
 * dialog. A LoopView wheel serves gender and a DatePicker serves birthday, and the chosen date is
 * held in selectedBirthday until the server confirms it.
 */
package cn.lorleto.core.setting

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.FileUtils
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.util.StorageUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.common.widget.loopview.LoopView
import cn.lorleto.core.main.mall.MallAddressManagerActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.manager.permission.PermissionChecker
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_userdetail.*
import java.io.File
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Calendar

class UserDetailActivity : BaseActivity() {

    lateinit var mUriTempFile: Uri
    override fun getLayoutId(): Int {
        return R.layout.activity_userdetail
    }

    companion object {
        const val KEY_CHOSE_CAMERA = 0

        const val KEY_CHOSE_GALLERY = 1

        /**
         * 拍照
         */
        const val PHOTO_REQUEST_CAMERA = 2

        /**
         * 从相册中选择
         */
        const val PHOTO_REQUEST_GALLERY = 3

        /**
         * 裁剪
         */
        const val PHOTO_REQUEST_CUT = 4

        /**
         * 返回编辑了具体哪一个
         */
        const val EDIT_VALUE = 5

        /**
         * debug log 标签
         */
        const val TAG = "debug"

        /**
         * 头像临时文件名称
         */
        const val IMAGE_FILE_NAME = "avatarImage.jpg"

        /**
         * A null context is ignored, and nothing is started.
         */
        fun start(context: Context?) {
            if (context == null) return
            val intent = Intent(context, UserDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var rxPermissions: RxPermissions
    private lateinit var useInfoEditViewModel: UserInfoViewModel
    /**
     * Used as the fallback source when a gallery result carries no data URI.
     */
    private var photoUri: Uri? = null
    /**
     * Holds the gallery file path first and is then overwritten by the cropped file path from the
     * crop result.
     */
    private var picPath: String? = null
    /**
     * 日期格式
     */
    private val dateFormat = "yyyy-MM-dd"

    /**
     * 头像文件夹路径
     */
    private val avatarDirPath = FileUtils.wywkDirPrefix + "Avatar" + File.separator

    /**
     * 生日的选择日期
     */
    private var selectedBirthday: String = "未填写"

    override fun initView() {
        initTitleBar(getString(R.string.title_userdetail), true)
        rxPermissions = RxPermissions(this)
        ImageLoader.loadImage(this, iv_avatar, UserManager2.lazyInstance.avatar)
        layout_nickname.setContent(UserManager2.lazyInstance.displayName)
        layout_nickname.setContentSingleLine()
        layout_sex.setContent(UserManager2.lazyInstance.genderText)
        layout_birthday.setContent(UserManager2.lazyInstance.birthday)
        // The arrow and the click action start from the locally cached flag; the server flag
        // requested at the end of this method may replace them later.
        updateBirthdayItem(UserManager2.lazyInstance.canModifyBirthday())
        layout_nickname.setOnClickListener {
            // Opens the editor for result code EDIT_VALUE with edit type 0, which onActivityResult
            // reads back to refresh the nickname row.
            EditUserInfoActivity.start(this, EDIT_VALUE, 0, UserManager2.lazyInstance.displayName)
        }
        layout_sex.setOnClickListener {
            // The list order defines the gender code sent to the server: the picked index becomes
            // the sex value, so 美女 is 0, 帅哥 is 1 and 保密 is 2.
            val genderList = ArrayList<String>()
            genderList.add("美女")
            genderList.add("帅哥")
            genderList.add("保密")
            showWheelPicker(genderList, layout_sex.content)
        }

        layout_location.setOnClickListener {
            MallAddressManagerActivity.start(this)
        }
        iv_avatar.setOnClickListener {
            // RxPermissions emits a single true only when all three permissions are granted. Any
            // denial or error shows the denial dialog instead of the chooser.
            addDisposable(rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(
                    {
                        if (it) {
                            openPhotoChooser()
                        } else {
                            showPermissionDenied()
                        }
                    }
                ) { showPermissionDenied() })
        }

        // The arrow repeats the avatar tap so that either view starts the same flow.
        iv_avatar_arrow.setOnClickListener {
            addDisposable(rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(
                    {
                        if (it) {
                            openPhotoChooser()
                        } else {
                            showPermissionDenied()
                        }
                    }
                ) { showPermissionDenied() })
        }

        // 修改用户信息监听
        useInfoEditViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Only the gender row is refreshed here; the nickname and location rows are refreshed in
        // onActivityResult.
        useInfoEditViewModel.userInfoLiveData.observe(this) {
            if (it != null) {
                layout_sex.setContent(UserManager2.lazyInstance.genderText)
            }
        }
        // 修改头像监听
        useInfoEditViewModel.userAvtaLiveData.observe(this) {
            if (it != null) {
                ImageLoader.loadImage(this, iv_avatar, UserManager2.lazyInstance.avatar)
            }
        }

        // 修改生日监听
        useInfoEditViewModel.birthdayLiveData.observe(this) {
            // Only an explicit true counts as success; false or null unlocks the row again so the
            // user can retry.
            if (it == true) {
                layout_birthday.setContent(selectedBirthday)
                updateBirthdayItem(false)
            } else {
                updateBirthdayItem(true)
                // 提示修改失败
                ToastUtils.showShort("生日修改失败，请重试")
            }
        }

        // 同步用户信息Flag
        useInfoEditViewModel.syncUserInfoLiveData.observe(this) {
            it?.apply {
                updateBirthdayItem(canModifyBirthday())
            }
        }
        // Called after all observers are registered, so the server's birthday flag reaches the
        // syncUserInfoLiveData observer above.
        useInfoEditViewModel.syncUserInfoFlag()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results skip every branch and go straight to the super call.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                EDIT_VALUE -> {
                    // A missing type extra reads as 0 and is treated as a nickname edit; type 1
                    // refreshes the city, wrapped by splitByWidth at 15.
                    val type = data!!.getIntExtra(EditUserInfoActivity.KEY_EDIT_TYPE, 0)
                    when(type) {
                        0 -> {
                            layout_nickname.setContent(UserManager2.lazyInstance.displayName)
                        }
                        1 -> {
                            layout_location.setContent(TextSpanUtils.splitByWidth(UserManager2.lazyInstance.city, 15))
                        }
                    }
                }
                PHOTO_REQUEST_CAMERA -> {
                    // Without external storage the camera result is dropped and no crop starts.
                    if (StorageUtils.isExternalStorageAvailable()) {
                        val avatarFile = File(avatarDirPath)
                        if (avatarFile.exists().not()) {
                            avatarFile.mkdirs()
                        }
                        // The crop always receives the same fixed path, avatarImage.jpg inside the
                        // avatar folder, which the folder creation above makes sure can exist.
                        val tempFile = File("$avatarDirPath$IMAGE_FILE_NAME")
                        startImageCrop(tempFile.path)
                    }
                }
                PHOTO_REQUEST_GALLERY -> {
                    if (StorageUtils.isExternalStorageAvailable()) {
                        // When the intent carries no data, photoUri is used. If both are null, or the
                        // file can't be read, the method returns here without reaching the super call below.
                        val uri = data?.data ?: photoUri
                        uri?.apply {
                            picPath = FileUtils.getPathFromUri(this@UserDetailActivity, uri) ?: return
                            startImageCrop(picPath!!)
                        } ?: return
                    }
                }

                PHOTO_REQUEST_CUT -> {
                    // ClipImageActivity returns the path of the cropped image under resultPathKey.
                    picPath = data!!.getStringExtra(ClipImageActivity.resultPathKey)
                    val bitmap: File? = try {
                        File(picPath)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        null
                    }
                    bitmap?.apply {
                        // Files over the limit are never uploaded; the user only sees a toast.
                        if (isFileSizeValid(this)) {
                            uploadAvatar(this)
                        } else {
                            ToastUtils.showShort("你所选择的头像不能超过2M")
                        }
                    } ?: run {
                        LogUtil2.e(TAG, "bitmap is null")
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun isFileSizeValid(file: File): Boolean {
        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes, and a file of exactly that size passes.
        return file.length() <= 2 * 1024 * 1024
    }

    /**
     * 上传头像
     */
    private fun uploadAvatar(avatarFile: File) {
        // The upload result comes back through userAvtaLiveData, which reloads iv_avatar.
        useInfoEditViewModel.updateUserAvatar(this, avatarFile, UserManager2.lazyInstance.getUserId())
    }

    /**
     * 权限拒绝提示
     */
    private fun showPermissionDenied() {
        // The camera is checked first, and the storage dialog can appear only when the camera
        // check does not. When neither condition holds, no dialog is shown.
        if (!PermissionChecker.shouldShowRationaleOnRequest(this, Manifest.permission.CAMERA)) {
            // 照相机权限
            showCommonDialog("", getString(R.string.dialog_content_camera_permission),
                    getString(R.string.cancel),
                    null,
                    getString(R.string.dialog_setting_btn),
                    View.OnClickListener {
                        AppLinkRouter.openAppSettings(this)
                    }, true)
        } else if (!PermissionChecker.shouldShowRationaleOnRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionChecker.shouldShowRationaleOnRequest(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            // 外部存储读写权限
            showCommonDialog("", getString(R.string.dialog_content_external_storage_permission),
                    getString(R.string.cancel),
                    null,
                    getString(R.string.dialog_setting_btn),
                    View.OnClickListener {
                        AppLinkRouter.openAppSettings(this)
                    }, true)
        }
    }

    private fun showWheelPicker(dataList: List<String>, initItem: String) {
        // Always opens the wheel variant of the shared picker, never the date picker.
        showPickerDialog(dataList, initItem, false)
    }

    /**
     * 打开图片选择器
     *
     */
    private fun openPhotoChooser() {
        val dialog = AvatarChoiceDialog.newInstance()
        // The dialog is shown on supportFragmentManager; its camera or gallery choice is expected
        // to come back as PHOTO_REQUEST_CAMERA or PHOTO_REQUEST_GALLERY.
        dialog.showFragment(supportFragmentManager)
    }

    private fun showCommonDialog(title: String, content: String, negativeText: String, negativeClick: View.OnClickListener? = null, positiveText: String, positiveClick: View.OnClickListener? = null, isBackKeyDismiss: Boolean = true) {
        // Both button listeners may be null, and isBackKeyDismiss drives both back-key and
        // outside-touch cancelling.
        val commonSettingBuilder = CommonDialogBuilder2()
        val commonSettingDialog = commonSettingBuilder.setTitle(title)
                .setContent(content)
                .setNegativeButton(negativeText, negativeClick)
                .setPositiveButton(positiveText, positiveClick)
        commonSettingDialog.showFragment(supportFragmentManager)
        commonSettingBuilder.setCancelable(isBackKeyDismiss)
        commonSettingBuilder.setCanceledOnTouchOutside(isBackKeyDismiss)
    }

    private fun startImageCrop(path: String) {
        // The result returns to onActivityResult under PHOTO_REQUEST_CUT.
        ClipImageActivity.launch(this, path, PHOTO_REQUEST_CUT)
    }

    /**
     * @param canModifyBirthday 是否能修改生日
     */
    private fun updateBirthdayItem(canModifyBirthday: Boolean) {
        // The row is editable only when a card is bound and the flag allows it; both the arrow and
        // the click apply the same test.
        if (UserManager2.lazyInstance.isBindCard && canModifyBirthday) {
            layout_birthday.setArrowVisible(View.VISIBLE)
        } else {
            layout_birthday.setArrowVisible(View.GONE)
        }
        // Each call replaces the listener, so the click uses the flag from the latest call.
        layout_birthday.setOnClickListener {
            if (UserManager2.lazyInstance.isBindCard && canModifyBirthday) {
                // 可修改生日
                showPickerDialog(null, layout_birthday.content, true)
            }
        }
    }

    /**
     * One inflated layout serves both cases: isBirthDay shows the DatePicker and hides the wheel,
     * and the reverse happens for gender.
     */
    private fun showPickerDialog(dataList: List<String>?, initItem: String, isBirthDay: Boolean) {
        val pickerView = LayoutInflater.from(this).inflate(R.layout.dialog_user_detail_wheel, null)
        var pickView: LoopView = pickerView.findViewById(R.id.wheel_pick_view)
        val dateView: DatePicker = pickerView.findViewById(R.id.dialog_user_date_picker)
        if (isBirthDay) {
            // 用于控制生日
            dateView.visibility = View.VISIBLE
            pickView.visibility = View.GONE
            setupDatePicker(dateView, initItem)
        } else {
            // 控制性别
            dateView.visibility = View.GONE
            pickView.visibility = View.VISIBLE
            if (dataList != null) {
                setupWheelView(pickView, dataList, initItem)
            }
        }

        val btnPositive: TextView = pickerView.findViewById(R.id.dialog_user_btn_positive)
        val btnNegative: TextView = pickerView.findViewById(R.id.dialog_user_btn_negative)
        val pickDialog = Dialog(this, R.style.TransparentDialogStyle)

        pickDialog.setContentView(pickerView)
        pickDialog.setCanceledOnTouchOutside(true)
        val dialogWindow = pickDialog.window
        // Clearing the decor padding together with MATCH_PARENT width lets the bottom sheet span
        // the full screen width.
        dialogWindow!!.decorView.setPadding(0, 0, 0, 0)
        val lp = dialogWindow.attributes
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
        dialogWindow.setGravity(Gravity.BOTTOM)//底部弹出
        dialogWindow.setWindowAnimations(R.style.BottomEnterAnimation)  //添加动画
        pickDialog.show()
        btnPositive.setOnClickListener {
            // For a birthday, selectedBirthday holds the last date set by setupDatePicker or its
            // change listener; for gender, the wheel's selected index is sent as sex.
            if (isBirthDay) {
                saveBirthday(selectedBirthday)
            } else {
                if (dataList != null) {
                    saveUserInfo(null, pickView.getSelectedItem(), null, null, null)
                }
            }
            // The dialog closes right away; success or failure is reported later by the LiveData
            // observers.
            pickDialog.dismiss()
        }

        btnNegative.setOnClickListener { pickDialog.dismiss() }
    }

    /**
     * 更新生日信息
     */
    private fun saveBirthday(selectedBirthday: String) {
        // The row text is not changed here; the birthdayLiveData observer writes selectedBirthday
        // once the update succeeds.
        useInfoEditViewModel.updateUserBirthday(selectedBirthday)
    }

    /**
     * 更新用户信息
     */
    private fun saveUserInfo(nickname: String?, sex: Int?, province: String?, city: String?, birthday: String?) {
        useInfoEditViewModel.updateUserInfo(nickname, sex, province, city, birthday)
    }

    private fun formatDate(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        // The month is zero-based, so formatDate(1990, 4, 3) gives "1990-05-03". The Calendar is
        // lenient and rolls out-of-range values into the next field.
        calendar.set(year, month, day)
        val sdf = SimpleDateFormat(dateFormat)
        return sdf.format(calendar.time)
    }

    private fun splitDate(date: String): Array<String> {
        // "1990-05-03" splits into ["1990", "05", "03"], while a placeholder such as "未填写" yields
        // one element and sends setupDatePicker to its default.
        val splitValue = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return splitValue
    }

    private fun setupDatePicker(datePicker: DatePicker, date: String) {
        val calendar = Calendar.getInstance()
        // Dates later than the current moment cannot be chosen, and the earliest date is 1 January
        // 1930.
        datePicker.maxDate = calendar.timeInMillis
        calendar.set(1930, Calendar.JANUARY, 1)
        datePicker.minDate = calendar.timeInMillis
        val dates = splitDate(date)
        if (dates.size == 3) {
            // The stored text uses months 1 to 12, so one is subtracted for the picker.
            // selectedBirthday is set now, so confirming without scrolling saves the shown date.
            selectedBirthday = formatDate(dates[0].toInt(), dates[1].toInt() - 1, dates[2].toInt())
            datePicker.init(dates[0].toInt(), dates[1].toInt() - 1, dates[2].toInt()) { view, year, monthOfYear, dayOfMonth ->
                selectedBirthday = formatDate(year, monthOfYear, dayOfMonth)
            }
        } else {
            // With no parsable birthday, the picker opens at 2000-01-01, and that date is what
            // gets saved if left unchanged.
            selectedBirthday = formatDate(2000, Calendar.JANUARY, 1)
            datePicker.init(2000, Calendar.JANUARY, 1) { view, year, monthOfYear, dayOfMonth ->
                selectedBirthday = formatDate(year, monthOfYear, dayOfMonth)
            }
        }
    }

    private fun setupWheelView(wheelView: LoopView, dataList: List<String>, initItem: String) {
        val defaultPosition = dataList.indexOf(initItem)
        // An initItem that is not in the list falls back to the first item; for example "帅哥"
        // selects position 1, and an unknown text selects 0.
        val position = if (defaultPosition < 0) 0 else defaultPosition

        wheelView.setItems(dataList);
        wheelView.refreshItems()
        wheelView.setCurrentPosition(position)

        wheelView.setLineSpacingMultiplier(1.0f);             // 更改item高度、Text间横向间隔
        wheelView.setTextSize(20F);                          // 更改字体大小
        // Seven rows are visible at once, with the centre row drawn in the highlight colour and
        // the outer rows in grey.
        wheelView.setItemsVisibleCount(7);                 // 更改显示个数
        wheelView.setCenterTextColor(Color.rgb(0x5b, 0x6c, 0xd4));
        wheelView.setDividerColor(Color.rgb(0xed, 0xee, 0xf0));
        wheelView.setOuterTextColor(Color.argb(0xff, 0xbb, 0xbb, 0xbb));
        wheelView.setOuter2TextColor(Color.argb(0xff, 0xbb, 0xbb, 0xbb));
        wheelView.setmTipsText("")
    }
}
