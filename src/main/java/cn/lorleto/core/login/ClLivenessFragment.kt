package cn.lorleto.core.login

import androidx.fragment.app.Fragment

class ClLivenessFragment : Fragment() {
    companion object argKeys {
        const val nameKey = "name"
        const val cardKey = "cardNo"
    }
}
