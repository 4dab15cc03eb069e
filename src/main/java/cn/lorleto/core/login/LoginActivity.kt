/*
 * Opens the login screen and, from extras on the starting intent, sends its navigation graph to a
 * chosen page. Callers use the companion's start functions, which put flags and a page number into
 * the intent. initView reads these back, records where the user came from on LoginViewModel, then
 * navigates with NavController. The from-home flag is checked first, so it wins if the Jiguang
 * flag is also set. With no routing extras, the graph's start destination stays on screen.
 */
package cn.lorleto.core.login

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

class LoginActivity : BaseActivity() {

    private lateinit var viewModel: LoginViewModel
    /**
     * Set only when the host fragment is found; otherwise it stays uninitialized, and any later
     * read throws.
     */
    private lateinit var navController: NavController

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // A missing host fragment ends setup here, with no navigation and no view model flags set.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.login_nav_host_fragment) as NavHostFragment?
            ?: return
        navController = navHostFragment.navController
        val fromHome = intent.getBooleanExtra(KEY_FROM_HOME, false)
        if (fromHome) {
            viewModel.setNavFromHome(true)
            val forScan = intent.getBooleanExtra(KEY_FOR_SCAN, false)
            // Defaults to the register page when the extra is absent; for example,
            // startLoginFromHome(ctx, 2) opens relationMobileFragment. A value outside 1 to 4
            // matches no branch, and nothing is navigated.
            val pageType = intent.getIntExtra(KEY_TO_PAGE, PAGE_TYPE_TO_REGISTER)
            if (pageType == PAGE_TYPE_TO_REGISTER) {
                val args = Bundle()
                args.putBoolean(KEY_FOR_SCAN, forScan)
                navController.navigate(R.id.registerFragment, args)
            } else if (pageType == PAGE_TYPE_TO_REGISTER_FACE) {
                // getStringExtra returns null if these extras were never put; they are handed to
                // the face page under ClLivenessFragment's keys.
                val name = intent.getStringExtra(KEY_CL_NAME)
                val cardNo = intent.getStringExtra(KEY_CL_CARD)
                val args = Bundle()
                args.putBoolean(KEY_FOR_SCAN, forScan)
                args.putString(ClLivenessFragment.nameKey, name)
                args.putString(ClLivenessFragment.cardKey, cardNo)
                navController.navigate(R.id.registerFaceFragment, args)
            } else if (pageType == PAGE_TYPE_TO_RELATION_MOBILE) {
                navController.navigate(R.id.relationMobileFragment)
            } else if (pageType == PAGE_TYPE_TO_BINDCARD) {
                navController.navigate(R.id.bindCardFragment)
            }
        } else {
            val fromJiguang = intent.getBooleanExtra(KEY_FROM_JIGUANG, false)
            if (fromJiguang) {
                viewModel.setNavFromJiguang(true)
                navController.navigate(R.id.loginByVerificationCodeFragment)
            }
        }
    }

    override fun initData() {}

    companion object {
        const val KEY_FROM_HOME = "from_home"
        const val KEY_TO_PAGE = "to_page"
        const val KEY_FROM_JIGUANG = "ji_guang"
        const val KEY_FOR_SCAN = "for_scan"
        const val KEY_CL_NAME = "name"
        const val KEY_CL_CARD = "cardNo"
        /**
         * Page numbers carried in KEY_TO_PAGE and matched in initView.
         */
        const val PAGE_TYPE_TO_REGISTER = 1
        const val PAGE_TYPE_TO_RELATION_MOBILE = 2
        const val PAGE_TYPE_TO_BINDCARD = 3
        const val PAGE_TYPE_TO_REGISTER_FACE = 4

        /**
         * Starts the activity with no extras, so initView does not navigate; a null context is
         * silently ignored, as in every starter here.
         */
        fun startLogin(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        fun startLoginSimple(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        /**
         * Sets the target page but not KEY_FOR_SCAN, which initView then reads as false; name and
         * card are only used by page type 4.
         */
        fun startLoginFromHome(context: Context?, state: Int, name: String = "", card: String = "") {
            if (context == null) {
                return
            }
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_FROM_HOME, true)
            intent.putExtra(KEY_TO_PAGE, state)
            intent.putExtra(KEY_CL_NAME, name)
            intent.putExtra(KEY_CL_CARD, card)
            context.startActivity(intent)
        }

        /**
         * Same as startLoginFromHome, except KEY_FOR_SCAN is true, which reaches the register and
         * face pages in their arguments.
         */
        fun startLoginForScan(context: Context?, state: Int, name: String = "", card: String = "") {
            if (context == null) {
                return
            }
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_FROM_HOME, true)
            intent.putExtra(KEY_TO_PAGE, state)
            intent.putExtra(KEY_FOR_SCAN, true)
            intent.putExtra(KEY_CL_NAME, name)
            intent.putExtra(KEY_CL_CARD, card)
            context.startActivity(intent)
        }

        /**
         * Sets only the Jiguang flag, so initView marks the view model and opens
         * loginByVerificationCodeFragment.
         */
        fun startLoginFromJiguang(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_FROM_JIGUANG, true)
            context.startActivity(intent)
        }

        fun startLoginNewTask(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, LoginActivity::class.java)
            // NEW_TASK lets a context that is not an activity, such as the application context,
            // start this activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
