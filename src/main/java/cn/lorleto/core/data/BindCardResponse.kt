package cn.lorleto.core.data

/**
 * mobile is the number being bound; wyMobile the number the member card already has.
 */
data class BindCardResponse(
    val mobile: String?,
    val wyMobile: String?
)
