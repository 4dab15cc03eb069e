package cn.lorleto.core.main.mall

/**
 * The mall's goods detail screen. For now only the member-limit codes that the goods data reads; the
 * screen itself comes with the mall.
 */
class MallGoodsDetailActivity {

    companion object MallGoodsDetailCompanion {
        /** limitType code: goods only for offline VIP members. */
        fun vipOfflineCode(): String = "2001"

        /** limitType code: goods only for online VIP members. */
        fun vipOnlineCode(): String = "2002"
    }
}
