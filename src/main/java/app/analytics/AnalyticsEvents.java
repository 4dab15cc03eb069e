/*
 * Holds the app's analytics vocabulary as public static final String fields, arranged in sections:
 * parameter-name keys and event IDs. There are no methods and no instance state. AnalyticsReporter
 * passes event strings to MobclickAgent unchanged, so the analytics service sees the string value
 * and never the Java field name. Each field is a compile-time constant, which Java copies into
 * every class that reads it, so a changed value reaches only callers that are recompiled.
 */
package app.analytics;

/**
 * Only static constants plus the implicit public constructor, so creating an instance gains
 * nothing; refer to fields through the class name. Renaming a field changes only source code,
 * while editing a value changes the ID recorded from then on.
 */
public class AnalyticsEvents {
    // commons
    public static final String bannerKey = "banner";
    /**
     * Keys in this block are mostly lower-case with underscores, while sourcePageKey uses
     * SourcePage. A map key is matched by exact text, so a spelling that differs only in case
     * becomes a separate parameter rather than the same one.
     */
    public static final String detailKey = "detail";
    /**
     * Same text as the user_id literal that AnalyticsReporter puts into params maps. The reporter
     * does not read this field, so changing one without the other would leave events split between
     * two user parameter names.
     */
    public static final String userIdKey = "user_id";
    public static final String eventTimeKey = "event_time";
    public static final String sourcePageKey = "SourcePage";
    /**
     * Holds exactly the same string as sourcePageKey, so the two are interchangeable. Putting both
     * into one HashMap leaves a single entry whose value is whichever was put last.
     */
    public static final String sourcePageAltKey = "SourcePage";
    /**
     * Most event IDs below are upper-case with underscores, but several groups mix case. An ID is
     * matched as the exact string, so copy an existing value character for character when
     * reporting a related event.
     */
    public static final String userOpenAppEvent = "USER_OPEN_APP";
    public static final String userCloseAppEvent = "USER_CLOSE_APP";

    // 首页
    public static final String homeKey = "home";
    /**
     * These two home events sit with the keys rather than with the APP_HOME_ group further down.
     * The value of homeCardClickEvent ends in lower-case function_card after an upper-case prefix.
     */
    public static final String homeBannerEvent = "APP_HOME_BANNER";
    public static final String homeCardClickEvent = "APP_HOME_function_card";

    /**
     * From taskIdKey to reservationStatusKey the values are parameter names, not event IDs. Their
     * styles differ from field to field (taskID, ItemId, StoreID, Service_ID, PCcode), and the
     * field name does not always show the value's case, so read the value before reusing one.
     */
    public static final String taskIdKey = "taskID";
    public static final String allTypeKey = "all_type";
    public static final String oneTypeKey = "one_type";
    public static final String metroIdKey = "metroID";
    public static final String itemIdKey = "ItemId";
    /**
     * store_id here and StoreID in storeIdUpperKey are two unrelated map keys. A map holding both
     * sends both, and a value put under one is never found under the other.
     */
    public static final String storeIdKey = "store_id";
    public static final String activityIdKey = "activity_id";
    public static final String pushTypeKey = "push_type";
    public static final String yulecardIdKey = "yulecard_id";
    public static final String cardTypeKey = "cardType";
    public static final String couponNoKey = "couponNo";
    public static final String activityNoKey = "activityNo";
    public static final String storeIdUpperKey = "StoreID";
    public static final String iconIdKey = "icon_id";
    public static final String iconLocationKey = "icon_location";
    public static final String seatKey = "seat";
    public static final String serviceIdKey = "Service_ID";
    public static final String messageTemplateIdKey = "MessageTemplate_ID";
    public static final String groupPushIdKey = "GroupPush_ID";
    public static final String groupPushNameKey = "GroupPush_Name";
    public static final String pcCodeKey = "PCcode";
    /**
     * Params maps are Map<String, String>, so an amount sent under this key must first be turned
     * into text. AnalyticsReporter.reportEventValue takes a separate int for a numeric value.
     */
    public static final String amountKey = "amount";
    /**
     * The four mall keys share the MALL_Key_ prefix, which keeps them apart from the MALL_ event
     * IDs at the end of the class.
     */
    public static final String mallKeyItemIdKey = "MALL_Key_ItemID";
    public static final String mallKeyItemNameKey = "MALL_Key_ItemName";
    public static final String mallKeyItemPriceKey = "MALL_Key_ItemPrice";
    public static final String mallKeyOrderIdKey = "MALL_Key_OrderID";
    public static final String reservationStatusKey = "Reservation_status";

    /**
     * 首页
     */
    // 首页打开
    public static final String appHomeOpenScreen = "APP_HOME_OPEN_SCREEN";
    // 打开首页二维码
    public static final String appHomeScanEvent = "APP_HOME_SCAN";
    /**
     * The APP_HOME_ IDs below do not share one case style: APP_HOME_push, APP_home_Coupons and
     * APP_HOME_BOOKING_View each keep their own casing, and each value is a distinct ID.
     */
    public static final String appHomeSwEvent = "APP_HOME_SW";
    public static final String appHomeSearchEvent = "APP_HOME_SEARCH";
    public static final String appHomePaymentEvent = "APP_HOME_PAYMENT";
    public static final String appHomeIconEvent = "APP_HOME_ICON";
    public static final String appHomeFocusMapEvent = "APP_HOME_FOCUSMAP";
    public static final String appHomePushEvent = "APP_HOME_push";
    public static final String appHomeOnlineCardEvent = "APP_HOME_ONLINE_CARD";
    public static final String appHomeOnlineCardCheckoutEvent = "APP_HOME_ONLINE_CARD_CHECKOUT";
    public static final String appHomeGoodsDetailEvent = "APP_HOME_GOODS_DETAIL";
    public static final String appHomeRefreshEvent = "APP_HOME_REFRESH";
    public static final String appHomeLoginEvent = "APP_HOME_LOGIN";
    public static final String appHomeErrorEvent = "APP_HOME_ERROR";
    /**
     * APP_HOME_DIALOG_PACT has _AGREE and _DISAGREE variants formed by appending to it, and
     * APP_HOME_DIALOG_VERSION has two variants below built the same way. Every variant is reported
     * as its own ID.
     */
    public static final String appHomeDialogPactEvent = "APP_HOME_DIALOG_PACT";
    public static final String appHomeDialogPactAgreeEvent = "APP_HOME_DIALOG_PACT_AGREE";
    public static final String appHomeDialogPactDisagreeEvent = "APP_HOME_DIALOG_PACT_DISAGREE";
    public static final String appHomeDialogVersionEvent = "APP_HOME_DIALOG_VERSION";
    public static final String appHomeDialogVersionUpdateEvent = "APP_HOME_DIALOG_VERSION_UPDATA";
    public static final String appHomeDialogVersionIgnoreEvent = "APP_HOME_DIALOG_VERSION_IGNORE";
    public static final String appHomeCouponsEvent = "APP_home_Coupons";
    public static final String appHomeCouponsClickEvent = "APP_home_Coupons_Click";
    public static final String appHomeBookingViewEvent = "APP_HOME_BOOKING_View";
    public static final String appHomeBookingButtonEvent = "APP_HOME_BOOKING_Button";

    // 登录
    public static final String loginPhoneEvent = "LOGIN_PHONE";
    /**
     * The login IDs, including loginPhoneEvent on the line above, all start with LOGIN_. The three
     * LOGIN_WANYOO_ values end in YES, NO and DIRECTION.
     */
    public static final String loginAlipayEvent = "LOGIN_ALIPAY";
    public static final String loginDirectionEvent = "LOGIN_DIRECTION";
    public static final String loginPhoneCodeEvent = "LOGIN_PHONE_CODE";
    public static final String loginPhoneDefineEvent = "LOGIN_PHONE_DEFINE";
    public static final String loginVerifiedAlipayEvent = "LOGIN_VERIFIED_ALIPAY";
    public static final String loginWanyooYesEvent = "LOGIN_WANYOO_YES";
    public static final String loginWanyooNoEvent = "LOGIN_WANYOO_NO";
    public static final String loginWanyooDirectionEvent = "LOGIN_WANYOO_DIRECTION";

    // 地图
    public static final String appMapOpenPositioningEvent = "APP_MAP_Open_positioning";
    /**
     * APP_MAP_SHOP_SEARCH, APP_MAP_search and APP_MAP_search_store differ only in case and suffix,
     * yet they are three separate IDs; choose by value when reporting a map search.
     */
    public static final String appMapShopSearchEvent = "APP_MAP_SHOP_SEARCH";
    public static final String appMapChoiceStoreEvent = "APP_MAP_Choice_store";
    public static final String appMapNavigationEvent = "APP_MAP_Navigation";
    public static final String appMapReservationEvent = "APP_MAP_Reservation";
    public static final String appMapTelephoneEvent = "APP_MAP_Telephone";
    public static final String appMapSelectMapEvent = "APP_MAP_Select_Map";
    public static final String appMapLocationEvent = "APP_MAP_location";
    public static final String appMapSearchEvent = "APP_MAP_search";
    public static final String appMapSearchStoreEvent = "APP_MAP_search_store";

    // 门店
    public static final String appBookingSwitchStoresEvent = "APP_BOOKING_Switch_stores";
    /**
     * appBookingSwitchStoresEvent above starts with APP_BOOKING_ although it sits in the store
     * group, so section placement here does not always match value prefixes.
     */
    public static final String storeListSearchEvent = "STORE_LIST_SEARCH";
    public static final String storeListSelectEvent = "STORE_LIST_SELECT";
    public static final String storeListDetailEvent = "STORE_LIST_DETAIL";
    public static final String storeDetailPhoneEvent = "STORE_DETAIL_PHONE";
    public static final String storeDetailGuideEvent = "STORE_DETAIL_GUIDE";
    /**
     * Most of the store-detail IDs that follow begin with APP_Store_details_ and end with a
     * lower-case action word.
     */
    public static final String appStoreDetailsPageEvent = "APP_Store_details_page";
    public static final String appStoreDetailsReservationEvent = "APP_Store details_reservation";
    public static final String appStoreDetailsRechargeEvent = "APP_Store_details_recharge";
    public static final String appStoreDetailsCodeEvent = "APP_Store_details_code";
    public static final String appStoreDetailsCommodityEvent = "APP_Store_details_commodity";
    public static final String appStoreDetailsPhotoEvent = "APP_Store_details_photo";
    public static final String appStoreDetailsMapNavigationEvent = "APP_Store_details_map_navigation";
    public static final String appStoreDetailsServiceDetailsEvent = "APP_Store_details_service_details";
    public static final String appStoreDetailsShareEvent = "APP_Store_details_share";
    public static final String appStoreDetailsCollectionEvent = "APP_Store_details_collection";
    public static final String appStoreDetailsAlbumClickEvent = "APP_Store_details_album_click";
    /**
     * The two APP_Album_page_ IDs end in album and slide.
     */
    public static final String appAlbumPageAlbumEvent = "APP_Album_page_album";
    public static final String appAlbumPageSlideEvent = "APP_Album_page_slide";
    /**
     * SEARCH_CANCEL and SEARCH_SELECT_STORE carry neither an APP_ nor a STORE_ prefix.
     */
    public static final String searchCancelEvent = "SEARCH_CANCEL";
    public static final String searchSelectStoreEvent = "SEARCH_SELECT_STORE";

    /**
     * 钱包
     */
    //我的-访问我的钱包
    public static final String mineWalletEvent = "MINE_WALLET";
    /**
     * Mine_Order_MALL_SW and Mine_Order_MALL_OrderDetail use mixed case, unlike MINE_WALLET just
     * above.
     */
    public static final String mineOrderMallSwEvent = "Mine_Order_MALL_SW";
    public static final String mineOrderMallOrderDetailEvent = "Mine_Order_MALL_OrderDetail";
    /**
     * The wallet IDs split into WALLET_OVER_ and WALLET_PAYMENT_ families, each with its own
     * suffixes.
     */
    public static final String walletOverViewEvent = "WALLET_OVER_VIEW";
    public static final String walletOverDetailEvent = "WALLET_OVER_DETAIL";
    public static final String walletOverRechargeEvent = "WALLET_OVER_RECHARGE";
    public static final String walletPaymentBarcodeEvent = "WALLET_PAYMENT_BARCODE";
    public static final String walletPaymentPaymentCodeEvent = "WALLET_PAYMENT_PAYMENTCODE";
    public static final String walletPaymentDirectionEvent = "WALLET_PAYMENT_DIRECTION";
    public static final String walletPaymentModifyEvent = "WALLET_PAYMENT_MODIFY";

    // 充值
    public static final String rechargeSwEvent = "RECHARGE_SW";
    public static final String rechargeAmountEvent = "RECHARGE_AMOUNT";
    public static final String rechargeToPayEvent = "RECHARGE_TO_PAY";
    public static final String rechargeConfirmPayEvent = "RECHARGE_CONFIRM_PAY";
    /**
     * RECHARGE_OFFER and the four values that extend it (COUPON, ACTIVITY, ACTIVITY_DETAIL,
     * CONFIRM) are five separate IDs, not one ID with a sub-type.
     */
    public static final String rechargeOfferEvent = "RECHARGE_OFFER";
    public static final String rechargeOfferCouponEvent = "RECHARGE_OFFER_COUPON";
    public static final String rechargeOfferActivityEvent = "RECHARGE_OFFER_ACTIVITY";
    public static final String rechargeOfferActivityDetailEvent = "RECHARGE_OFFER_ACTIVITY_DETAIL";
    public static final String rechargeOfferConfirmEvent = "RECHARGE_OFFER_CONFIRM";
    public static final String rechargeSuccessEvent = "RECHARGE_SUCCESS";
    /**
     * The suffix banner is lower-case, unlike the rest of the RECHARGE_ group.
     */
    public static final String rechargeSuccessBannerEvent = "RECHARGE_SUCCESS_banner";

    // 预订
    public static final String bookingStoreSelectViewEvent = "BOOKING_Store_Select_View";
    /**
     * Booking IDs combine the BOOKING_ prefix, a screen part (Store_Select, Select, Confirm, Rule)
     * and a kind suffix such as _View, _Button, _Window or _Slide.
     */
    public static final String bookingStoreSelectButtonEvent = "BOOKING_Store_Select_Button";
    public static final String bookingStoreSelectUnsupportedWindowEvent = "BOOKING_Store_Select_Unsupported_Window";
    public static final String bookingStoreSelectCloseWindowEvent = "BOOKING_Store_Select_Close_Window";
    public static final String bookingSelectViewEvent = "BOOKING_Select_View";
    public static final String bookingSelectStoreButtonEvent = "BOOKING_Select_Store_Button";
    public static final String bookingSelectListButtonEvent = "BOOKING_Select_List_Button";
    public static final String bookingSelectPlanButtonEvent = "BOOKING_Select_Plan_Button";
    public static final String bookingSelectNoticeViewEvent = "BOOKING_Select_Notice_View";
    public static final String bookingSelectSeatButtonEvent = "BOOKING_Select_Seat_Button";
    public static final String bookingSelectOkButtonEvent = "BOOKING_Select_OK_Button";
    public static final String bookingSelectBlacklistWindowEvent = "BOOKING_Select_Blacklist_Window";
    public static final String bookingSelectOneOrderSupportWindowEvent = "BOOKING_Select_One_Order_Support_Window";
    public static final String bookingSelectOneOrderUnsupportedWindowEvent = "BOOKING_Select_One_Order_Unsupported_Window";
    public static final String bookingSelectTwoOrderWindowEvent = "BOOKING_Select_Two_Order_Window";
    public static final String bookingSelectPlanSlideEvent = "BOOKING_Select_Plan_Slide";
    public static final String bookingSelectPlanNarrowEvent = "BOOKING_Select_Plan_Narrow";
    public static final String bookingSelectPlanEnlargeEvent = "BOOKING_Select_Plan_Enlarge";
    public static final String bookingSelectAreaButtonEvent = "BOOKING_Select_Area_Button";
    public static final String bookingSelectReselectionWindowEvent = "BOOKING_Select_Reselection_Window";
    public static final String bookingConfirmViewEvent = "BOOKING_Confirm_View";
    public static final String bookingConfirmSelectTimeButtonEvent = "BOOKING_Confirm_Select_Time_Button";
    public static final String bookingConfirmSelectTimeWindowEvent = "BOOKING_Confirm_Select_Time_Window";
    public static final String bookingConfirmSelectTimeWindowSelectButtonEvent = "BOOKING_Confirm_Select_Time_Window_Select_Button";
    public static final String bookingConfirmFreeTimeDetailButtonEvent = "BOOKING_Confirm_Free_Time_Detail_Button";
    public static final String bookingConfirmYulecardBuyButtonEvent = "BOOKING_Confirm_YULECARD_Buy_Button";
    public static final String bookingConfirmRuleButtonEvent = "BOOKING_Confirm_Rule_Button";
    public static final String bookingConfirmOkButtonEvent = "BOOKING_Confirm_OK_Button";
    /**
     * The _0_ and _0+_ values differ only by the plus sign, which is part of the ID text.
     */
    public static final String bookingConfirmZeroBalanceWindowEvent = "BOOKING_Confirm_0_Balance_Window";
    public static final String bookingConfirmPositiveBalanceWindowEvent = "BOOKING_Confirm_0+_Balance_Window";
    public static final String bookingRuleViewEvent = "BOOKING_Rule_View";
    /**
     * The ORDER_BOOKING_ IDs use upper-case BOOKING, while orderBookingDetailBannerEvent at the
     * end of this group uses ORDER_Booking_DETAIL_banner.
     */
    public static final String orderBookingViewEvent = "ORDER_BOOKING_View";
    public static final String orderBookingOrderButtonEvent = "ORDER_BOOKING_Order_Button";
    public static final String orderBookingDetailButtonEvent = "ORDER_BOOKING_Detail_Button";
    public static final String orderBookingShareButtonEvent = "ORDER_BOOKING_Share_Button";
    public static final String orderBookingAgainButtonEvent = "ORDER_BOOKING_Again_Button";
    public static final String orderBookingSlideEvent = "ORDER_BOOKING_Slide";
    public static final String orderBookingDetailViewEvent = "ORDER_BOOKING_Detail_View";
    public static final String orderBookingDetailServiceButtonEvent = "ORDER_BOOKING_Detail_Service_Button";
    public static final String orderBookingDetailShareButtonEvent = "ORDER_BOOKING_Detail_Share_Button";
    public static final String orderBookingDetailCancelButtonEvent = "ORDER_BOOKING_Detail_Cancel_Button";
    /**
     * No_Ban, Soon_Ban and Will_Ban form a triple of window IDs; the same triple repeats below
     * with _Cancel_Seat_ in place of _Cancel_.
     */
    public static final String orderBookingDetailCancelNoBanWindowEvent = "ORDER_BOOKING_Detail_Cancel_No_Ban_Window";
    public static final String orderBookingDetailCancelSoonBanWindowEvent = "ORDER_BOOKING_Detail_Cancel_Soon_Ban_Window";
    public static final String orderBookingDetailCancelWillBanWindowEvent = "ORDER_BOOKING_Detail_Cancel_Will_Ban_Window";
    public static final String orderBookingDetailReButtonEvent = "ORDER_BOOKING_Detail_Re_Button";
    public static final String orderBookingDetailAgainButtonEvent = "ORDER_BOOKING_Detail_Again_Button";
    public static final String orderBookingDetailCancelSeatButtonEvent = "ORDER_BOOKING_Detail_Cancel_Seat_Button";
    public static final String orderBookingDetailCancelSeatNoBanWindowEvent = "ORDER_BOOKING_Detail_Cancel_Seat_No_Ban_Window";
    public static final String orderBookingDetailCancelSeatSoonBanWindowEvent = "ORDER_BOOKING_Detail_Cancel_Seat_Soon_Ban_Window";
    public static final String orderBookingDetailCancelSeatWillBanWindowEvent = "ORDER_BOOKING_Detail_Cancel_Seat_Will_Ban_Window";
    public static final String orderBookingDetailBannerEvent = "ORDER_Booking_DETAIL_banner";

    // 订单
    public static final String orderDetailSwEvent = "ORDER_DETALL_SW";
    public static final String orderDetailCancelEvent = "ORDER_DETALL_CANCEL";
    public static final String orderDetailPayEvent = "ORDER_DETALL_PAY";
    public static final String orderDetailPhoneEvent = "ORDER_DETALL_PHONE";
    public static final String orderDetailOnceAgainEvent = "ORDER_DETALL_ONCEAGAIN";
    public static final String orderDetailDetailEvent = "ORDER_DETALL_DETALL";
    public static final String orderOrderEvent = "ORDER_ORDER";
    public static final String orderMenuSwEvent = "ORDER_MENU_SW";
    public static final String orderMenuSortEvent = "ORDER_MENU_SORT";
    public static final String orderMenuChooseEvent = "ORDER_MENU_CHOOSE";
    /**
     * ORDER_MENU_ADD and ORDER_MENU_CUT are a pair of separate IDs.
     */
    public static final String orderMenuAddEvent = "ORDER_MENU_ADD";
    public static final String orderMenuCutEvent = "ORDER_MENU_CUT";
    public static final String orderMenuBasketEvent = "ORDER_MENU_BASKET";
    public static final String orderMenuConfirmEvent = "ORDER_MENU_CONFIRM";
    public static final String orderConfirmCouponEvent = "ORDER_CONFIRM_COUPON";
    public static final String orderConfirmPaymentEvent = "ORDER_CONFIRM_PAYMENT";
    public static final String orderConfirmPayEvent = "ORDER_CONFIRM_PAY";
    public static final String orderCouponEvent = "ORDER_COUPON";
    /**
     * The CHECKOUT_ values form their own group next to the ORDER_ ones.
     */
    public static final String checkoutYulecardEvent = "CHECKOUT_YULECARD";
    public static final String checkoutConfirmEvent = "CHECKOUT_CONFIRM";
    public static final String checkoutDetailEvent = "CHECKOUT_DETALL";
    public static final String paymentSwEvent = "PAYMENT_SW";
    public static final String paymentConfirmEvent = "PAYMENT_CONFIRM";
    /**
     * The PaymentSuc_ IDs use mixed case and end in success, SW and fail, which sets them apart
     * from the all-caps PAYMENT_ pair above.
     */
    public static final String paymentSucSuccessEvent = "PaymentSuc_success";
    public static final String paymentSucSwEvent = "PaymentSuc_SW";
    public static final String paymentSucFailEvent = "PaymentSuc_fail";

    // 娱乐卡
    public static final String yulecardSwEvent = "YULECARD_SW";
    public static final String yulecardIntentionEvent = "YULECARD_INTENTION";
    public static final String yulecardConfirmPayEvent = "YULECARD_CONFIRM_PAY";
    public static final String yulecardDirectionEvent = "YULECARD_DIRECTION";
    public static final String yulecardSuccessEvent = "YULECARD_SUCCESS";
    /**
     * YULECARD3_ is a separate family from YULECARD_ above, and no value is shared. A total across
     * both families needs the IDs from each.
     */
    public static final String yulecard3SwEvent = "YULECARD3_SW";
    public static final String yulecard3IntentionEvent = "YULECARD3_INTENTION";
    public static final String yulecard3DetailsEvent = "YULECARD3_Details";
    public static final String yulecard3CheckEvent = "YULECARD3_Check";
    public static final String yulecard3DirectionEvent = "YULECARD3_DIRECTION";
    public static final String yulecard3ChooseOfferEvent = "YULECARD3_ChooseOffer";
    public static final String yulecard3ConfirmPayEvent = "YULECARD3_CONFIRM_PAY";
    public static final String yulecard3SuccessSwEvent = "YULECARD3_SUCCESS_SW";
    public static final String yulecard3SuccessViewEvent = "YULECARD3_SUCCESS_View";
    public static final String yulecard3SuccessHomepageEvent = "YULECARD3_SUCCESS_Homepage";

    // 我的
    public static final String mineInformationEvent = "MINE_INFORMATION";
    /**
     * The MINE_ IDs continue below under the lower-case field names appmineset, appmineorder and
     * appminecoupon. Only the field style differs; the values stay MINE_ plus upper case.
     */
    public static final String mineYulecardEvent = "MINE_YULECARD";
    public static final String mineIntegralEvent = "MINE_INTEGRAL";
    public static final String mineCustomerServiceEvent = "MINE_CUSTOMERSERVICE";
    //我的-个人中心 设置点击
    public static final String appmineset = "MINE_SET";
    //我的-个人中心 订单点击
    public static final String appmineorder = "MINE_ORDER";
    //我的-个人中心 优惠券点击
    public static final String appminecoupon = "MINE_COUPON";

    // 优惠券
    public static final String couponSwEvent = "COUPON_SW";
    public static final String couponUnusedEvent = "COUPON_UNUSED";
    /**
     * COUPON_USE and COUPON_USED differ by one letter and are separate IDs.
     */
    public static final String couponUseEvent = "COUPON_USE";
    public static final String couponUsedEvent = "COUPON_USED";
    public static final String couponInvalidEvent = "COUPON_INVALID";
    public static final String couponDetailEvent = "COUPON_DETAIL";
    public static final String couponDirectionEvent = "COUPON_DIRECTION";
    /**
     * The two INTEGRAL_MINE_ IDs sit in the coupon group.
     */
    public static final String integralMineDetailEvent = "INTEGRAL_MINE_DETAIL";
    public static final String integralMineDirectionEvent = "INTEGRAL_MINE_DIRECTION";

    // 设置
    public static final String setInformationEvent = "SET_INFORMATION";
    public static final String setAccountEvent = "SET_ACCOUNT";
    public static final String setAboutEvent = "SET_ABOUT";
    public static final String setSignOutEvent = "SET_SIGNOUT";
    public static final String phoneChangeEvent = "PHONE_CHANGE";
    /**
     * The ACCOUNT_ IDs come in TIED/UNTIED pairs for WECHAT and ALIPAY.
     */
    public static final String accountWechatTiedEvent = "ACCOUNT_WECHAT_TIED";
    public static final String accountWechatUntiedEvent = "ACCOUNT_WECHAT_UNTIED";
    public static final String accountAlipayTiedEvent = "ACCOUNT_ALIPAY_TIED";
    public static final String accountAlipayUntiedEvent = "ACCOUNT_ALIPAY_UNTIED";
    public static final String aboutUpdateEvent = "ABOUT_UPDATE";
    public static final String aboutDirectionEvent = "ABOUT_DIRECTION";
    public static final String aboutContactEvent = "ABOUT_CONTACT";

    // 消息
    public static final String messageSwEvent = "Message_SW";
    /**
     * The Message_ IDs use mixed case, and the two Activity_ values in this group end in _app.
     */
    public static final String messageServiceSwEvent = "Message_service_SW";
    public static final String messageServiceCardEvent = "Message_service_card";
    public static final String messageServiceContentEvent = "Message_service_content";
    public static final String messageServiceSetEvent = "Message_service_set";
    public static final String activityShareAppEvent = "Activity_share_app";
    public static final String activityBindAccountAppEvent = "Activity_BindAccount_app";

    // 扫码开机
    public static final String scanTurnOnPcSwEvent = "Scan_TurnOnPC_SW";
    /**
     * Scan_TurnOnPC_ has three IDs, ending in SW, Open and Bill.
     */
    public static final String scanTurnOnPcOpenEvent = "Scan_TurnOnPC_Open";
    public static final String scanTurnOnPcBillEvent = "Scan_TurnOnPC_Bill";

    // 任务中心
    public static final String missionCenterEvent = "Mission_Center";
    /**
     * All six mission IDs share the Mission_ prefix, with mixed case after it.
     */
    public static final String missionExchangeMallEvent = "Mission_Exchange_mall";
    public static final String missionWangyubiDetailedEvent = "Mission_wangyubi_detailed";
    public static final String missionExchangeRecordEvent = "Mission_Exchange_record";
    public static final String missionRuleDetailsEvent = "Mission_Rule_details";
    public static final String missionTaskStatusEvent = "Mission_Task_status";

    /**
     * 数据埋点
     */
    //商城启动
    public static final String appmallsw= "MALL_SW";
    /**
     * The mall fields drop the Event suffix and have no space before the equals sign. Their values
     * all start with MALL_, followed by mixed case.
     */
    public static final String appmallBannerClick= "MALL_BannerClick";
    //广告位曝光
    public static final String appmallBannerExposure= "MALL_BannerExposure";
    public static final String appmallNavigationClic= "MALL_Navigation_Click";
    //图片广告点击
    public static final String appmallImageAd= "MALL_ImageAD";
    //滑动显示窗口点击
    public static final String appmallDisplayWindowClick= "MALL_DisplayWindow_Click";
    //点击进入商品详情
    public static final String appmallItemDetail= "MALL_ItemDetail";
    //点击服务图标进入服务详情
    public static final String appMallItemDetailService= "MALL_ItemDetail_Service";
    //商品详情页点击进入购物车
    public static final String appMallItemDetailSeeCart= "MALL_ItemDetail_SeeCart";
    //点击加入购物车
    public static final String appMallItemDetailAddcart= "MALL_ItemDetail_Addcart";
    //点击立即购买
    public static final String appMallItemDetailBuyNow= "MALL_ItemDetail_BuyNow";
    //点击全部进入商品展示
    public static final String appMallAllType= "MALL_AllType";
    //点击进入图标商品详情
    public static final String appMallAllTypeItem= "MALL_AllType_Item";
    //点击进入购物车
    public static final String appMallAllTypeShoppingCart= "MALL_AllType_ShoppingCart";
    //点击查看购物车
    public static final String appMallClickSeeCart= "MALL_Click_SeeCart";
    //左边图标进入商品展示
    public static final String appMallOneType= "MALL_OneType";
    //点击进入商品详情
    public static final String appMallOneTypeItem= "MALL_OneType_Item";
    /**
     * MALL_OneType_SeeCart, MALL_Click_SeeCart, MALL_ItemDetail_SeeCart and
     * MALL_AllType_ShoppingCart are four distinct IDs.
     */
    public static final String appMallOneTypeSeeCart= "MALL_OneType_SeeCart";
    //购物车页面点击提交
    public static final String appMallCartSw= "MALL_cart_SW";
    /**
     * MALL_cart_ uses lower-case cart, unlike MALL_ItemDetail and MALL_OrderDetail.
     */
    public static final String appMallCartPay= "MALL_cart_pay";
    public static final String appMallCartItemDetail= "MALL_cart_ItemDetail";
    //点击编辑购物车
    public static final String appMallCartEdit= "MALL_cart_Edit";
    //点击删除商品
    public static final String appMallCartDelete= "MALL_cart_Delete";
    //点击删除笔购物车内所有企业购物车商品
    public static final String appMallCartEditDeleteAll= "MALL_cart_Edit_DeleteAll";
    //购物车结算无企业购物车商品
    public static final String appMallCartEmpty= "MALL_cart_Empty";
    //结算页加载完成自动提交
    public static final String appMallConfirmSw= "MALL_confirm_SW";
    //点击修改收货地址
    public static final String appMallConfirmAddress= "MALL_confirm_Address";
    //点击使用优惠券使用个数
    public static final String appMallConfirmCoupon= "MALL_confirm_coupon";
    //点击提交订单
    public static final String appMallConfirmPayOrder= "MALL_confirm_PayOrder";
    //订单页面点击提交
    public static final String appMallOrderDetailSw= "MALL_OrderDetail_SW";
    //订单中点击付款
    public static final String appMallOrderDetailPay= "MALL_OrderDetail_Pay";
    //订单页面取消订单
    public static final String appMallOrderDetailCancleOrder= "MALL_OrderDetail_CancleOrder";
    //快递查询
    public static final String appMallOrderDetailExpress= "MALL_OrderDetail_Express";
    //退货退款
    public static final String appMallOrderDetailRefund= "MALL_OrderDetail_Refund";
    //申请售后
    public static final String appMallOrderDetailAfterSale= "MALL_OrderDetail_AfterSale";
    //售后详情
    public static final String appMallOrderDetailAfterSaleDet= "MALL_OrderDetail_AfterSaleDet";
}
