package cn.lorleto.core.login

/**
 * Steps of merging a café member card after the ID card was checked.
 */
enum class BindState {
    /** The card has another mobile: the code sent to it is wanted. */
    CheckIdCard,
    /** The card was merged and two mobiles are left: pick the one to keep. */
    CheckOldMobile
}
