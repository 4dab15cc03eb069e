/*
 * Shows toasts from any thread. showShort, showLong and showCustom drop null or empty messages,
 * wrap the text in Observable.just and switch to the Android main thread, where the overridden
 * onNext hands it to the matching renderer. showLong keeps a toast visible past the system long
 * duration by re-showing it on a Timer, and showCustom swaps in an inflated layout. Every call
 * fetches the application context from AppContextHolder instead of keeping one in a field.
 */
package cn.lorleto.core.common.util

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.app.uicomponent.AppContextHolder
import cn.lorleto.core.R
import cn.lorleto.core.common.CountdownObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import java.util.Timer
import java.util.TimerTask

@SuppressLint("StaticFieldLeak")
object ToastUtils {

    fun showStringRes(@StringRes id: Int) {
        // The !! throws NullPointerException if AppContextHolder has no application context yet.
        // The text then goes through showShort, so it is posted to the main thread.
        val context = AppContextHolder.getApplicationContext()!!
        showShort(context.getString(id))
    }

    fun showShort(msg: String?, needCenter: Boolean = false) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        // TextUtils.isEmpty returns true for null, so msg is non-null past the guard and the !!
        // cannot throw.
        Observable.just(msg!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CountdownObserver<String>() {
                    override fun onNext(t: String) {
                        showToast(t, needCenter)
                    }
                })
    }

    fun showLong(msg: String?, needCenter: Boolean = false) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        Observable.just(msg!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CountdownObserver<String>() {
                    override fun onNext(t: String) {
                        // With 5000 ms the toast is shown at 0 ms and again at 3000 ms, then
                        // cancelled at 5000 ms.
                        showToastWithDuration(t, needCenter, 5000)
                    }
                })
    }

    fun showCustom(msg: String?, needCenter: Boolean = true, isLongShow: Boolean = false) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        Observable.just(msg!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CountdownObserver<String>() {
                    override fun onNext(t: String) {
                        showCustomToast(t, needCenter, isLongShow)
                    }
                })
    }

    /** Other name of showStringRes. */
    fun showToast(@StringRes id: Int) = showStringRes(id)

    /**
     * Unlike showShort, this overload shows the toast on the calling thread and does not switch to
     * the main thread.
     */
    fun showToast(msg: String, needCenter: Boolean = false) {
        if (needCenter) {
            val toast = Toast.makeText(AppContextHolder.getApplicationContext(), msg, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } else {
                Toast.makeText(AppContextHolder.getApplicationContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * time sets when the repeating show task ends. The two branches differ only in whether the
     * toast is centred.
     */
    private fun showToastWithDuration(msg: String, needCenter: Boolean = false, time: Long) {
        if (needCenter) {
            val toast = Toast.makeText(AppContextHolder.getApplicationContext(), msg, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {//每隔3秒显示一次toast
                    toast.show()
                }
            }, 0, 3000)
            // One-shot task that cancels the toast and stops the timer after time ms,
            // since the repeating task never ends on its own.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    toast.cancel()
                    timer.cancel()
                }
            }, time)
        } else {
            val toast = Toast.makeText(AppContextHolder.getApplicationContext(), msg, Toast.LENGTH_LONG)
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {//每隔3秒显示一次toast
                    toast.show()
                }
            }, 0, 3000)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    toast.cancel()
                    timer.cancel()
                }
            }, time)
        }
    }

    /**
     * layout_toast_view must contain a TextView with id txt_message, or findViewById returns null
     * and the assignment to the non-null txtMessage fails. The needCenter default here differs
     * from the one in showCustom, but showCustom always passes its own value.
     */
    private fun showCustomToast(msg: String, needCenter: Boolean = false, isLongShow: Boolean = false) {
                val toast = Toast.makeText(AppContextHolder.getApplicationContext(), msg, if (isLongShow) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        val view = LayoutInflater.from(AppContextHolder.getApplicationContext()).inflate(R.layout.layout_toast_view, null)
        val txtMessage: TextView = view.findViewById(R.id.txt_message)
        txtMessage.text = msg
        if (needCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0)
        }
        toast.view = view
        toast.show()
    }
}
