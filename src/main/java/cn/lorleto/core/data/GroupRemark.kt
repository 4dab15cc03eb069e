package cn.lorleto.core.data

/**
 * The buyer's remark for one goods group, sent when the order is created.
 */
data class GroupRemark(
    val groupRemarks: String?,
    val groupType: Int?,
    val groupMixedType: Int?
)
