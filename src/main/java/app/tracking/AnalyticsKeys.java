/*
 * Collects string constants for analytics tracking, grouped in feature sections: activity pages,
 * banners, goods, recharge, virtual coin, order flow, coupons, seat reservation, login, cards,
 * messages and tasks. Two value styles appear. PascalCase values such as BannerClick and OrderPaid
 * carry comments describing clicks, payments and views. Snake_case values such as goods_id and
 * payment_amount are described by their comments as attributes like ids, names, amounts and times.
 * In most sections the PascalCase values come first and the snake_case keys follow, and with no
 * methods present all meaning rests on the exact strings.
 */
package app.tracking;

/**
 * Every field is public static final with a literal value, so Java inlines it as a compile-time
 * constant into each class that reads it; after changing a value, recompile those users too.
 */
public class AnalyticsKeys {
    /*--------------------------------------------唤醒--------------------------------------*/
    public static final String ACTIVITY_PAGE_VIEW = "ActivityPageView";
    /*** 活动页面唯一标识码 */
    public static final String ACTIVITY_CODE = "activity_code";
    /*** 活动页面链接 */
    public static final String ACTIVITY_URL = "activity_url";
    /*** 活动页面名称 */
    public static final String ACTIVITY_NAME = "activity_name";

    /*--------------------------------------------banner--------------------------------------*/
    public static final String BANNER_CLICK = "BannerClick";
    /**
     * BANNER_SHOW shares the banner keys that follow with BANNER_CLICK. Their comments give sample
     * values: guide_pop_bg for the mark, banner for the module type, 1 for the rank, and 首页中部
     * (middle of the home page) for the frame.
     */
    public static final String BANNER_SHOW = "BannerShow";
    /*** banner标识 guide_pop_bg*/
    public static final String BANNER_MARK = "banner_mark";
    /*** banner属于哪一版块 banner*/
    public static final String MODULE_TYPE = "module_type";
    /*** banner第几张 1*/
    public static final String MODULE_RANK = "module_rank";
    /*** 点击banner跳转的目的地* */
    public static final String DESTINATION_URL = "destination_url";
    /*** banner位置信息 首页中部*/
    public static final String BANNER_FRAME = "banner_frame";

    /*--------------------------------------------商品--------------------------------------*/
    public static final String COMMODITY_DETAIL = "CommodityDetail";
    /*** 加入购物车点击 */
    public static final String SHOPPING_CART_CLICK = "ShoppingCartClick";
    /*** 加入购物车 */
    public static final String ADD_TO_SHOPPING_CART = "AddToShoppingCart";
    /*** 购买 */
    public static final String BUY_NOW = "BuyNow";
    /*** 商品id */
    public static final String GOODS_ID = "goods_id";
    /*** 商品名 */
    public static final String GOODS_NAME = "goods_name";
    /*** 商品类型 实物商品、虚拟产品、优惠券、会员 */
    public static final String GOODS_TYPE = "goods_type";
    /*** 商品原价 */
    public static final String GOODS_ORIGINAL_PRICE = "goods_original_price";
    /*** 商品实价 */
    public static final String GOODS_CURRENT_PRICE = "goods_current_price";
    /*** 商品认证 */
    public static final String GOODS_TAG = "goods_tag";
    /*** 商品数量 */
    public static final String GOODS_QUANTITY = "goods_quantity";

    /*--------------------------------------------充值--------------------------------------*/
    /*** 充值点击 */
    public static final String RECHARGE_BUTTON_CLICK = "RechargeButtonClick";
    /*** 充值支付完成 */
    public static final String RECHARGE_PAID = "RechargePaid";
    /*** 充值付款弹窗确认 */
    public static final String RECHARGE_PAID_POPUP = "RechargePaidPopup";
    /*** 充值金额 */
    public static final String RECHARGE_AMOUNT = "recharge_amount";
    /*** 赠送金额 */
    public static final String PROMOTIONAL_AMOUNT = "promotional_amount";

    /*--------------------------------------------虚拟币--------------------------------------*/
    /*** 虚拟币点击 */
    public static final String WANG_YU_COIN_CLICK = "WangYuCoinClick";

    /*--------------------------------------------流程--------------------------------------*/
    /*** 提交订单 */
    public static final String SUBMIT_ORDER = "SubmitOrder";
    /*** 订单支付完成 */
    public static final String ORDER_PAID = "OrderPaid";
    /*** 取消订单 */
    public static final String CANCEL_ORDER = "CancelOrder";
    /*** 订单编号 */
    public static final String ORDER_NO = "order_no";
    /*** 应付金额 */
    public static final String PAYABLE_AMOUNT = "payable_amount";
    /*** 实付金额 */
    public static final String PAYMENT_AMOUNT = "payment_amount";
    /*** 支付方式 微信、支付宝、卡支付、会员卡支付 */
    public static final String PAYMENT_METHOD = "payment_method";
    /*** 优惠金额没有则传0 */
    public static final String COUPON_DISCOUNT = "coupon_discount";

    /*--------------------------------------------优惠券--------------------------------------*/
    public static final String COUPON_NAME_LIST = "coupon_name_list";

    /*--------------------------------------------预约停车--------------------------------------*/
    public static final String RESERVE_SEAT_CLICK = "ReserveSeatClick";
    /**
     * SELECT_STORE and SELECT_SEAT, like the event values around them, use Seat wording although
     * the section heading reads 预约停车 (parking reservation). The keys that follow describe one
     * reservation by order code, area, duration, start and end time, status, billing and amounts.
     */
    public static final String SELECT_STORE = "SelectStore";
    public static final String SELECT_SEAT = "SelectSeat";
    /*** 取消预定 */
    public static final String CANCEL_RESERVE_SEAT = "CancelReserveSeat";
    /*** 预约成功 */
    public static final String RESERVE_SEAT = "ReserveSeat";
    /*** 订单详情 */
    public static final String STORE_ISSUE_RESERVE_SEAT_ORDER_DETAIL = "StoreIssueReserveSeatOrderDetail";
    /*** 座位变更方式 */
    public static final String SEAT_CHANGE_METHOD = "seat_change_method";
    /*** 预约订单编号 */
    public static final String SEAT_CODE = "seat_code";
    /*** 泊位区域 */
    public static final String SEAT_AREA = "seat_area";
    /*** 预约时长 */
    public static final String RESERVED_DURATION = "reserved_duration";
    /*** 预约开始时间 */
    public static final String RESERVED_START_TIME = "reserved_start_time";
    /*** 预约结束时间 */
    public static final String RESERVED_END_TIME = "reserved_end_time";
    /*** 预约停车状态 */
    public static final String ORDER_STATUS = "order_status";
    /*** 是否开票 */
    public static final String IS_BILL = "is_bill";
    /*** 机器信息 */
    public static final String MACHINE_INFO = "machine_info";
    /*** 是否免费时长 */
    public static final String FREE_DURATION = "free_duration";
    /*** 操作类型 */
    public static final String CANCEL_TYPE = "cancel_type";
    /*** 预约时间段收费金额 */
    public static final String SEAT_AMOUNT = "seat_amount";
    /*** 抵扣虚拟币 */
    public static final String DEDUCT_AMOUNT = "deduct_amount";
    /*** 优惠券或车位费减免金额 */
    public static final String TOTAL_AMOUNT = "total_amount";
    /*** 扣款金额（followme) */
    public static final String UNIT_PRICE = "unit_price";

    /*--------------------------------------------登录------------------------------------*/
    public static final String LOGIN_PAGE_VIEW = "LoginPageView";
    /**
     * SUBMIT_LOGIN and GET_CODE share the login keys below. LOGIN_METHOD's comment lists WeChat,
     * verification code and Apple, and IS_SUCCESS together with FAIL_REASON let one record
     * describe a failed attempt.
     */
    public static final String SUBMIT_LOGIN = "SubmitLogin";
    public static final String GET_CODE = "GetCode";
    /*** 手机号码 */
    public static final String PHONE_NUMBER = "phone_number";
    /*** 登录方式 微信、验证码、苹果 */
    public static final String LOGIN_METHOD = "login_method";
    /*** 页面名称 */
    public static final String PAGE_TITLE = "page_title";
    /*** 按钮名称 */
    public static final String BUTTON_NAME = "button_name";
    /*** 常量码 login_code*/
    public static final String COMMON_CODE = "common_code";
    /*** 是否成功 */
    public static final String IS_SUCCESS = "is_success";
    /*** 失败理由 */
    public static final String FAIL_REASON = "fail_reason";

    /*--------------------------------------------卡--------------------------------------*/
    public static final String YU_LE_CARD_BUTTON_CLICK = "YuLeCardButtonClick";;
    /**
     * Card property values put a PascalCase YuLeCard prefix before a snake_case tail, such as
     * YuLeCard_type, unlike the all-lowercase keys elsewhere, so they must be copied exactly
     * rather than built from a pattern.
     */
    public static final String YU_LE_CARD_CONFIRM_PAY = "YuLeCardConfirmPay";
    public static final String YU_LE_CARD_BUY = "YuLeCardBuy";
    /*** 卡到期时间 */
    public static final String YU_LE_CARD_TO_DATE = "YuLeCard_to_date";
    /*** 卡类型 */
    public static final String YU_LE_CARD_TYPE = "YuLeCard_type";
    /*** 卡赠送金额 */
    public static final String YU_LE_CARD_GIFT = "YuLeCard_gift";
    /*** 卡价格 */
    public static final String YU_LE_CARD_PRICE = "YuLeCard_price";

    /*--------------------------------------------信息管理--------------------------------------*/
    public static final String INFO_CENTER_VIEW = "InfoCenterView";
    /**
     * INFO_CLICK pairs with the message keys below; per their comments, INFO_TIME holds the read
     * time and OPERATIONS_TYPE notes that system announcements cannot be handled.
     */
    public static final String INFO_CLICK = "InfoClick";
    /** 消息阅读时间 */
    public static final String INFO_TIME = "info_time";
    /** 消息类型 */
    public static final String INFO_TYPE = "info_type";
    /** 消息任务 */
    public static final String INFO = "info";
    /** 系统公告不能处理 */
    public static final String OPERATIONS_TYPE = "operations_type";

    /*--------------------------------------------任务--------------------------------------*/
    public static final String TASK_VIEW = "TaskView";
    /**
     * TASK_CLICK shares the task keys below with TASK_VIEW; TASK_REPAY's comment says it records
     * whether the task was repeated, and TASK_NAME names the completed task.
     */
    public static final String TASK_CLICK = "TaskClick";
    /** 纳入是否重复做了任务 */
    public static final String TASK_REPAY = "task_repay";
    /** 完成任务名 */
    public static final String TASK_NAME = "task_name";
    /** 任务状态 */
    public static final String TASK_STATUS = "task_status";
    /** 任务类型 */
    public static final String TASK_TYPE = "task_type";

}
