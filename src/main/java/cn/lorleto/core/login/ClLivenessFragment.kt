package cn.lorleto.core.login

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.ToastUtils
import com.chuanglan.cllc.CLLCSDKManager

/**
 * Face liveness check for opening a card: gets the name and ID card number from AuthLivenessFragment,
 * runs the check, and on a pass opens the card by face with them under NAME and CARD_NO.
 */
class ClLivenessFragment : BaseFragment() {

    companion object argKeys {
        const val nameKey = "name"
        const val cardKey = "cardNo"
        const val NAME = nameKey
        const val CARD_NO = cardKey
    }

    override fun getLayoutId(): Int = R.layout.fragment_cl_liveness

    override fun initData() {
        initToolbar(getString(R.string.title_auth_face), true)
        val name = arguments?.getString(AuthLivenessFragment.KEY_NAME) ?: ""
        val cardNo = arguments?.getString(AuthLivenessFragment.KEY_CARD_NO) ?: ""
        // Started once the page is laid out, so its answer may navigate at once.
        requireView().post { startCheck(name, cardNo) }
    }

    private fun startCheck(name: String, cardNo: String) {
        CLLCSDKManager.getInstance().startAuthentication(context, name, cardNo) { code, bizId, message ->
            if (code == CLLCSDKManager.CODE_SUCCESS) {
                LoginViewModel.bizId = bizId
                val args = Bundle()
                args.putString(NAME, name)
                args.putString(CARD_NO, cardNo)
                NavHostFragment.findNavController(this).navigate(R.id.action_clLivenessFragment_to_registerFaceFragment, args)
            } else {
                ToastUtils.showShort(message)
                NavHostFragment.findNavController(this).navigateUp()
            }
        }
    }

    override fun onBackPressed() {
        NavHostFragment.findNavController(this).navigateUp()
    }
}
