/*
 * Declares the Retrofit contract for the app's backend calls: login and card binding, the user
 * profile, balance and points, stores and seats, seat-hold orders, coupons, QR-code control of
 * client machines, payments, messages, invitations, the mall cart with its orders and returns, and
 * meal ordering. Retrofit builds the implementation at runtime from the annotations alone, so the
 * path string, HTTP verb and parameter annotations on each method are the entire request
 * definition. Every method returns an RxJava 2 Flowable that emits one ResponseResult envelope,
 * whose type argument is the type the response payload is decoded into. Most endpoints are POSTs
 * that take a request body the caller has already built; the rest pass values as query or path
 * parameters, use PUT, or upload multipart data. The interface holds no state and enforces no call
 * order, so multi-step flows such as seat hold, meal checkout and mall returns are sequenced
 * entirely by the callers.
 */
package cn.lorleto.core.data.api

import cn.lorleto.core.common.network.ResponseResult
import cn.lorleto.core.data.AccountUsedDetail
import cn.lorleto.core.data.AccountUsedRemain
import cn.lorleto.core.data.AdPopupInfo
import cn.lorleto.core.data.Agreement
import cn.lorleto.core.data.Banner
import cn.lorleto.core.data.BindCardResponse
import cn.lorleto.core.data.BonusCouponInfo
import cn.lorleto.core.data.CategoryGoodsInfo
import cn.lorleto.core.data.CheckCouponResult
import cn.lorleto.core.data.ClientDetail
import cn.lorleto.core.data.CommandResult
import cn.lorleto.core.data.ConfirmSeatOrderInfo
import cn.lorleto.core.data.HoldSeatOrder
import cn.lorleto.core.data.HoldSeatParameter
import cn.lorleto.core.data.HoldSeatResult
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponCnt
import cn.lorleto.core.data.CouponDetailInfo
import cn.lorleto.core.data.CouponExchange
import cn.lorleto.core.data.DefaultStore
import cn.lorleto.core.data.DurationCouponDetail
import cn.lorleto.core.data.ExternalCoupon
import cn.lorleto.core.data.FaceToken
import cn.lorleto.core.data.FavoriteStore
import cn.lorleto.core.data.Filters
import cn.lorleto.core.data.HomeInfo
import cn.lorleto.core.data.HomeNotification
import cn.lorleto.core.data.InviteCode
import cn.lorleto.core.data.InviteCouponInfo
import cn.lorleto.core.data.InviteQRCode
import cn.lorleto.core.data.InviteReward
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.data.MallGoodStoreInfo
import cn.lorleto.core.data.MallGoodsDetail
import cn.lorleto.core.data.MallInfo
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.MallOrderUserInfo
import cn.lorleto.core.data.MallRejectedProcess
import cn.lorleto.core.data.MallRetailInfo
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.MapStoreInfo
import cn.lorleto.core.data.MealCarGoods
import cn.lorleto.core.data.MealCarInfo
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderDetailInfo
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.MealPrePayResultInfo
import cn.lorleto.core.data.MemberCard
import cn.lorleto.core.data.MemberCardListInfo
import cn.lorleto.core.data.MemberCardOrderDetail
import cn.lorleto.core.data.MenuCategory
import cn.lorleto.core.data.Message
import cn.lorleto.core.data.MessageRecord
import cn.lorleto.core.data.MessageSetting
import cn.lorleto.core.data.MyYuLeCard
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.data.OfflineSuccessNew
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.OnlineOrderListInfo
import cn.lorleto.core.data.OrderMallList
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallZLResult
import cn.lorleto.core.data.PayMallZLResult
import cn.lorleto.core.data.PayPassword
import cn.lorleto.core.data.PayQRCode
import cn.lorleto.core.data.PayQRResult
import cn.lorleto.core.data.PayResultInfo
import cn.lorleto.core.data.PointAccount
import cn.lorleto.core.data.PointScoreUrl
import cn.lorleto.core.data.PointTaskGetBody
import cn.lorleto.core.data.PointTaskInfo
import cn.lorleto.core.data.PointTaskScoreUrl
import cn.lorleto.core.data.PointUsedDetail
import cn.lorleto.core.data.PreCallPayParams
import cn.lorleto.core.data.PreLoginResponse
import cn.lorleto.core.data.RechargeDiscountBody
import cn.lorleto.core.data.RechargeRecommendDiscount
import cn.lorleto.core.data.RejectProofResult
import cn.lorleto.core.data.RejectedMallList
import cn.lorleto.core.data.RejectedReason
import cn.lorleto.core.data.ReservationOrderInfo
import cn.lorleto.core.data.ScreenStore
import cn.lorleto.core.data.SelectPayTypeBody
import cn.lorleto.core.data.SelectStoreItem
import cn.lorleto.core.data.SplashAdInfo
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.StoreAlbum
import cn.lorleto.core.data.StoreAnnounces
import cn.lorleto.core.data.StoreBaseInfo
import cn.lorleto.core.data.StoreGraphSeat
import cn.lorleto.core.data.StoreHoldSeatStatus
import cn.lorleto.core.data.StoreInfo
import cn.lorleto.core.data.StoreListSeatInfo
import cn.lorleto.core.data.StoreMealInfo
import cn.lorleto.core.data.StoreSeat
import cn.lorleto.core.data.UnBindCardResponse
import cn.lorleto.core.data.UpdateModel
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.UserInfoFlag
import cn.lorleto.core.data.UserMealDiscountBody
import cn.lorleto.core.data.UserOnlineCostInfoBody
import cn.lorleto.core.data.UserOnlineInfo
import cn.lorleto.core.data.UserOnlineSimpleCostInfo
import cn.lorleto.core.data.UserSurfCostInfoBody
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.YuLeCard
import cn.lorleto.core.data.YuLeCardBuyStatus
import cn.lorleto.core.data.YuLeCouponBody

import io.reactivex.Flowable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApiService {


    // 发送验证码
    @POST("/user/common/verification/code")
    fun getVerificationCode(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 预登陆
    @POST("/user/login/multi/pre")
    fun preLogin(@Body body: RequestBody): Flowable<ResponseResult<PreLoginResponse>>

    // 验证码登陆
    @POST("/user/login/mobile/sms")
    fun loginBySms(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 一键登陆
    @POST("/user/login/mobile/ji")
    fun loginByJiguang(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 获取支付宝人脸初始化token
    @POST("/user/alirp/token")
    fun getFaceToken(@Body body: RequestBody): Flowable<ResponseResult<FaceToken>>

    // 人脸验证回调
    @POST("/user/alirp/verify-bind")
    fun getAuthFaceResult(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 人脸开卡
    @POST("/user/alirp/open-card")
    fun registerByFace(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 支付宝绑定手机号
    @POST("/user/bind/ali")
    fun bindAli(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 支付宝登陆
    @POST("/user/login/ali")
    fun loginByAli(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 支付宝开卡
    @POST("/user/open/card/ali")
    fun registerByAli(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 校验登陆状态
    @POST("/user/login/multi/verify")
    fun checkLoginPhoneNumber(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 获取充值商家列表
    @POST("/wywk/store/listV2")
    fun getRechargeStoreList(@Body body: RequestBody): Flowable<ResponseResult<SelectStoreItem>>

    // 通过商家编码查询商家列表
    @POST("/wywk/store/getStoreListByCodes")
    fun getMallStoreList(@Body body: RequestBody): Flowable<ResponseResult<MallGoodStoreInfo>>

    // 查询手机号是否绑卡
    @POST("/user/bind/card")
    fun bindCard(@Body body: RequestBody): Flowable<ResponseResult<BindCardResponse>>

    // 运营商获取身份证一键绑卡
    @POST("/user/bind/byCarriersAuth")
    fun bindCardByCLIdCard(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 免验证码绑卡
    @POST("/user/bind/card-nocode")
    fun bindCL(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 查询手机号是否绑卡(绑卡后验证码校验)
    @POST("/user/bind/card/commit")
    fun bindCardCheckVerificationCode(@Body body: RequestBody): Flowable<ResponseResult<BindCardResponse>>

    // 合卡后选号
    @POST("/user/choice/mobile")
    fun bindCardSelectMobile(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 绑卡时校验身份证
    @POST("/user/confirm/card")
    fun checkIdCard(@Body body: RequestBody): Flowable<ResponseResult<BindCardResponse>>

    // 解绑
    @POST("/user/unbind/card")
    fun unBindCard(@Body body: RequestBody): Flowable<ResponseResult<UnBindCardResponse>>

    // 确认更新绑定
    @POST("/user/confirm/update/bind")
    fun updateIdCardByAli(@Body body: RequestBody): Flowable<ResponseResult<LoginResponse>>

    // 更换手机号
    @POST("/user/change/mobile")
    fun changeMobile(@Body body: RequestBody): Flowable<ResponseResult<BindCardResponse>>

    // 获取用户信息
    @POST("/user/info")
    fun getUserInfo(@Body body: RequestBody): Flowable<ResponseResult<UserInfo>>

    // 更新用户信息
    @POST("/user/update")
    fun updateUserInfo(@Body body: RequestBody): Flowable<ResponseResult<UserInfo>>

    // 更新用户头像
    @POST("/user/avatar/update")
    fun updateUserAvatar(@Body part: MultipartBody): Flowable<ResponseResult<UserInfo>>

    // 获取用户标识信息
    @POST("/user/flags")
    fun getUserFlag(@Body part: RequestBody): Flowable<ResponseResult<UserInfoFlag>>

    // 更新设备token
    @POST("/user/devicetoken/update")
    fun updateDeviceToken(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 更新用户生日
    @POST("/user/update/birthday")
    fun updateUserBirthday(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 获取用户协议及内容
    @POST("/privacy/agreement/find")
    fun getUserAgreementList(@Body body: RequestBody): Flowable<ResponseResult<List<Agreement>>>

    // 提交用户协议内容
    @POST("/privacy/agreementLog/add")
    fun addUserAgreementList(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 获取余额使用明细
    @POST("/wywk/account/consume/detail")
    fun getAccountUsedDetailList(@Body body: RequestBody): Flowable<ResponseResult<List<AccountUsedDetail>>>

    // 按月获取余额使用明细
    @POST("/wywk/account/consume/detailV2")
    fun getAccountUsedDetailListByMonth(@Body body: RequestBody): Flowable<ResponseResult<AccountUsedRemain>>

    // 返回用户积分信息
    @POST("/wywk/point/info")
    fun getPointAccount(@Body body: RequestBody): Flowable<ResponseResult<PointAccount>>

    // 充值预下单
    @POST("/wywk/recharge/prepay")
    fun prePay(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 注销用户
    @POST("/user/erase/info")
    fun cancelAccount(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 商城展示内容
    @POST("/mall-portal/home-page/content")
    fun getMallInfo(@Body body: RequestBody): Flowable<ResponseResult<MallInfo>>

    // 首页icon
    @POST("/performance/api/v1/icon/listV2")
    fun getHomeIconInfo(@Body body: RequestBody): Flowable<ResponseResult<HomeInfo>>

    // 首页顶部通告
    @POST("/performance/api/v1/index/notice")
    fun getHomeNotificationList(@Body body: RequestBody): Flowable<ResponseResult<MutableList<HomeNotification>>>

    // 检查更新
    @POST("/wywk/version/check")
    fun checkUpdate(@Body body: RequestBody): Flowable<ResponseResult<UpdateModel>>

    // 首页广告

    @POST("/performance/api/v1/ad/banner")
    fun getBannerAdvertisementList(@Body body: RequestBody): Flowable<ResponseResult<Banner>>

    /**
     * Fetches the inner-page advertisements from the same ad service as the banner call just
     * above, changing only the last path segment and decoding the payload as AdPopupInfo rather
     * than Banner. Like that call, it takes a ready-made RequestBody, so whatever selects the ads
     * is decided by the caller's body, not by this method. If the ad service's base path changes,
     * this call, the banner call and the splash call below all have to be edited together, because
     * each one spells out the full path on its own.
     */
    @POST("/performance/api/v1/ad/inner")
    fun getPopupAdvertisementList(@Body body: RequestBody): Flowable<ResponseResult<AdPopupInfo>>

    /**
     * Fetches the cover advertisements from the third endpoint under the shared ad path and
     * decodes them into SplashAdInfo. It differs from the two calls above only in the final
     * segment and the result type, so all three share the same request shape and error envelope.
     * Nothing sets a timeout or caching per call here, so a splash screen that waits on this
     * Flowable waits as long as the underlying client allows. Callers that need a fallback have to
     * add it themselves, for example with a timeout or an error-recovery operator on the returned
     * stream.
     */
    @POST("/performance/api/v1/ad/cover")
    fun getSplashAdvertisementList(@Body body: RequestBody): Flowable<ResponseResult<SplashAdInfo>>

    // 是否收藏
    @POST("/wywk/store/is-collected")
    fun getIsFavoriteStore(@Body body: RequestBody): Flowable<ResponseResult<FavoriteStore>>

    // 收藏商家
    @POST("/wywk/store/collect")
    fun updateFavoriteStore(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 获取充值推荐优惠
    @POST("/wywk/recharge/getChargeDiscount4AutoSelect")
    fun getRechargeRecommendDiscount(@Body body: RequestBody): Flowable<ResponseResult<RechargeRecommendDiscount>>

    // 充值优惠
    @POST("/wywk/recharge/v4/activity")
    fun getRechargeActivityV4(@Body body: RequestBody): Flowable<ResponseResult<RechargeDiscountBody>>

    // 获取默认商家
    @POST("/wywk/store/defaultV2")
    fun getDefaultStore(@Body body: RequestBody): Flowable<ResponseResult<DefaultStore>>

    // 商家首页信息
    @POST("/asset-web/shop/store/portal/info")
    fun getStoreInfo(@Body body: RequestBody): Flowable<ResponseResult<StoreInfo>>

    // 商家首页相册
    @POST("/asset-web/shop/store/portal/album/query")
    fun getStoreAlbum(@Body body: RequestBody): Flowable<ResponseResult<MutableList<StoreAlbum>>>

    // 附近商家信息
    @POST("/wywk/store/list/nearbyV2")
    fun getNearbyStoreList(@Body body: RequestBody): Flowable<ResponseResult<MutableList<Store>>>

    // 搜索商家
    @POST("/wywk/store/searchStore")
    fun getRecommendStoreList(@Body body: RequestBody): Flowable<ResponseResult<MapStoreInfo>>

    // 获取商家座位图信息
    @GET("/surf-internet/shop/get")
    fun getStoreGraphSeatInfo(@Query("commonCode") commonCode: String?): Flowable<ResponseResult<StoreGraphSeat>>

    // 获取商家客户端信息弹窗
    @GET("/surf-internet/shop/client/detail")
    fun getStoreClientDetail(
        @Query("commonCode") commonCode: String?,
        @Query("clientIp") clientIp: String?,
        @Query("clientNo") clientNo: String?
    ): Flowable<ResponseResult<ClientDetail>>

    // 获取商家公告信息
    @GET("/surf-internet/shop/announces/{commonCode}")
    fun getStoreAnnounces(@Path("commonCode") commonCode: String?): Flowable<ResponseResult<MutableList<StoreAnnounces>>>

    // 获取商家基础信息
    @GET("/asset-svc/shop/store/portal/baseMessage")
    fun getStoreBaseInfo(@Query("commonCode") commonCode: String?): Flowable<ResponseResult<StoreBaseInfo>>

    // 获取商家座位预订开放状态
    @GET("/asset-web/holdseat/store_config/queryStoreHoldseatStatus/{commonCode}")
    fun getStoreHoldSeatStatus(@Path("commonCode") commonCode: String?): Flowable<ResponseResult<StoreHoldSeatStatus>>

    // 获取是否支持提前点餐
    @POST("/self-help-order/self/shop/yuOrderOpenStatus")
    fun getStoreSupportMealInfo(@Body body: RequestBody): Flowable<ResponseResult<StoreMealInfo>>

    // 获取用户在商家的上网信息
    @POST("/self-help-order/cust/custSurfInfo")
    fun getStoreUserOnlineInfo(@Body body: RequestBody): Flowable<ResponseResult<UserOnlineInfo>>

    // 获取商家座位列表（含推荐）
    @POST("/wywk/seat/list/client/v3")
    fun getStoreSeatListWithRecommend(@Body body: RequestBody): Flowable<ResponseResult<StoreSeat>>

    // 获取商家座位列表信息
    @GET("/surf-internet/shop/get-clients")
    fun getStoreListSeat(@Query("commonCode") commonCode: String?): Flowable<ResponseResult<StoreListSeatInfo>>

    // 获取商家菜单信息
    @POST("/self-help-order/self/order/goods/v2/secondCategory/goods")
    fun getStoreMenuInfo(@Body body: RequestBody): Flowable<ResponseResult<MenuCategory>>

    // 获取商家座位当前价格信息
    @POST("/surf-internet/shop/client/price/{commonCode}")
    fun getStoreClientPriceInfo(
        @Path("commonCode") commonCode: String?,
        @Body body: RequestBody
    ): Flowable<ResponseResult<List<ClientDetail>>>


    // 查询可预订座位数
    @GET("/surf-internet/api/holdseat/v2.1/check-remain-seats/{commonCode}")
    fun getUserCanReservationNum(
        @Path("commonCode") commonCode: String?,
        @Query("clientNos") clientNos: String?
    ): Flowable<ResponseResult<Int>>

    // 用token换取用户id
    @GET("/account-web/token-exchange/app")
    fun getUserWYId(@Query("token") token: String?): Flowable<ResponseResult<String>>

    // 查询用户预订状态
    @GET("/surf-internet/api/holdseat/v2.1/check-user-order")
    fun getUserReservationStatus(): Flowable<ResponseResult<OnlineOrderListInfo>>

    // 查询预订单列表
    @GET("/surf-internet/api/holdseat/v2.1/order-records")
    fun getReservationOrderList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Flowable<ResponseResult<OnlineOrderListInfo>>

    // 查询预订单详情
    @GET("/surf-internet/api/holdseat/v2.1/order-info/{orderNo}")
    fun getReservationOrderInfo(
        @Path("orderNo") orderNo: String,
        @Query("systemType") systemType: Int?
    ): Flowable<ResponseResult<ReservationOrderInfo>>

    // 查询占座参数
    @GET("/surf-internet/api/holdseat/v2.1/hold-parameter")
    fun getHoldParameter(@Query("commonCode") commonCode: String?): Flowable<ResponseResult<HoldSeatParameter>>

    // 查询占座订单
    @GET("/surf-internet/api/holdseat/v2.1/hold-order")
    fun getHoldSeatOrderInfo(@Query("orderNo") orderNo: String): Flowable<ResponseResult<HoldSeatOrder>>

    // 查询占座结果
    @GET("/surf-internet/api/holdseat/v2.1/hold-order")
    fun getHoldSeatResult(@Query("orderNo") orderNo: String): Flowable<ResponseResult<HoldSeatResult>>


    // 获取可预订的门店列表
    @POST("/surf-internet/api/shop/store-list")
    fun getReservationStoreList(@Body body: RequestBody): Flowable<ResponseResult<SelectStoreItem>>

    // 选座确认信息
    @POST("/surf-internet/api/holdseat/v2.1/choose-seats/{commonCode}")
    fun getConfirmSeatOrderInfo(
        @Path("commonCode") commonCode: String?,
        @Body body: RequestBody
    ): Flowable<ResponseResult<ConfirmSeatOrderInfo>>

    // 获取待生效优惠券
    @POST("/wywk/coupon/future")
    fun getFutureCoupon(@Body body: RequestBody): Flowable<ResponseResult<MutableList<Coupon>>>

    /**
     * Posts the caller's body to the coupon employ/use endpoint. The payload type is Any, so no
     * typed data is decoded and callers can only rely on the fields of the ResponseResult
     * envelope, such as its status, to learn whether the coupon was applied. Changing Any to a
     * concrete class would require the server to send a matching payload, and every subscriber
     * that currently ignores the payload would then receive a decoded object. A later refresh of
     * unused counts or coupon lists, if one is needed, has to be issued separately through the
     * calls below.
     */
    @POST("/wywk/coupon/employ/use")
    fun userEmployeeCoupon(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    /**
     * Returns the number of unused coupons wrapped in a CouponCnt object rather than as a bare
     * Int, unlike getMessageCount and getMallCarCount, which decode the count directly as Int.
     * Code that reads this count has to go through CouponCnt's own fields. Because nothing is
     * cached here, each subscription makes a fresh request, so callers that show the count in
     * several places either share one stream or accept repeated calls.
     */
    @POST("/wywk/coupon/unused-cnt")
    fun getUnusedCntCoupon(@Body body: RequestBody): Flowable<ResponseResult<CouponCnt>>

    /**
     * Lists the user's expired coupons as a MutableList of Coupon, the same element type used by
     * the pending, used and duration coupon calls. A UI can therefore reuse one rendering path for
     * all four lists. Because the list is declared mutable, callers may sort or filter it in
     * place. Paging or filter criteria, if any, must travel in the request body, since this method
     * declares no query parameters.
     */
    @POST("/wywk/coupon/expired")
    fun getExpiredCoupon(@Body body: RequestBody): Flowable<ResponseResult<MutableList<Coupon>>>

    /**
     * Lists the coupons the user has already used, with the same request and result shape as the
     * expired list above. The two calls differ only by path, so one caller can choose between them
     * by tab without any other change. An empty list is a normal result and is delivered inside a
     * successful envelope, not as an error.
     */
    @POST("/wywk/coupon/used")
    fun getUsedCoupon(@Body body: RequestBody): Flowable<ResponseResult<MutableList<Coupon>>>

    /**
     * Fetches third-party coupons, the only coupon call here whose result is a wrapper object,
     * ExternalCoupon, rather than a plain list. Paging therefore has to be read from that object,
     * not inferred from the list size. The page index and size must be put into the request body
     * by the caller, because the method takes nothing else. A caller that loads more pages has to
     * build a new body for each page and subscribe again.
     */
    @POST("/wywk/coupon/getThirdCouponWithPage")
    fun getExternalCoupon(@Body body: RequestBody): Flowable<ResponseResult<ExternalCoupon>>

    /**
     * Lists duration-type coupons, decoded into the same Coupon type as the other coupon lists.
     * That lets them share an adapter with those lists, but any fields that only duration coupons
     * have must exist on Coupon itself for decoding to keep them. The matching usage history comes
     * from the records call just below, not from this one.
     */
    @POST("/wywk/coupon/duration/tickets")
    fun getDurationCoupon(@Body body: RequestBody): Flowable<ResponseResult<MutableList<Coupon>>>

    /**
     * Returns the usage records for duration coupons as a read-only Kotlin List of
     * DurationCouponDetail, unlike the MutableList results nearby. Callers that need to reorder or
     * append entries must first copy the list, for example with toMutableList. The declared
     * element type decides what is decoded, so server fields that DurationCouponDetail does not
     * declare are not available to callers.
     */
    @POST("/wywk/coupon/duration/records")
    fun getDurationCouponRecord(@Body body: RequestBody): Flowable<ResponseResult<List<DurationCouponDetail>>>

    /**
     * Redeems a coupon through the second version of the conversion endpoint and decodes the
     * outcome as CouponExchange. The redemption input, such as the code the user typed, goes
     * entirely in the caller's body. A redemption that fails but still returns a normal envelope
     * reaches subscribers through onNext, not onError, so its status has to be checked in the
     * envelope. A transport or decoding failure, by contrast, arrives as an error on the stream.
     */
    @POST("/wywk/coupon/conversionV2")
    fun conversionCoupon(@Body body: RequestBody): Flowable<ResponseResult<CouponExchange>>

    /**
     * Fetches the coupons tied to YuLeCard from the endpoint keyed by user and VIP type, decoded
     * into YuLeCouponBody. The VIP type is not a method parameter, so it must be put into the body
     * by the caller. Sending a different type in the body is the only way to ask for another
     * card's coupons through this method.
     */
    @POST("/wywk/coupon/getCardTicketsByUserAndVipType")
    fun getYuLeCardCouponList(@Body body: RequestBody): Flowable<ResponseResult<YuLeCouponBody>>

    /**
     * Fetches the descriptive detail of a single coupon and decodes it into CouponDetailInfo,
     * separate from the summary Coupon objects that the list calls return. Identifying which
     * coupon to describe is left to the caller's body. A detail screen therefore needs this extra
     * request after a list entry is chosen, and every subscription sends it again because no
     * result is kept here.
     */
    @POST("/wywk/coupon/getCouponDesc")
    fun getCouponDetailInfo(@Body body: RequestBody): Flowable<ResponseResult<CouponDetailInfo>>

    // 获取娱乐卡列表
    @POST("/wywk/yuleka/list/v141")
    fun getYuLeCardList(@Body body: RequestBody): Flowable<ResponseResult<MutableList<YuLeCard>>>

    // 扫码开机
    @POST("/user/qrcode-login/client/startup")
    fun startQrPowerOnClient(@Body body: RequestBody): Flowable<ResponseResult<CommandResult>>

    // 扫码登录
    @POST("/user/qrcode-login")
    fun startQrLoginClient(@Body body: RequestBody): Flowable<ResponseResult<CommandResult>>

    // 扫码解锁
    @POST("/user/qrcode-login/client/unlock")
    fun startQrUnlockClient(@Body body: RequestBody): Flowable<ResponseResult<CommandResult>>

    // 根据客户端获取扫码上机信息
    @POST("/user/qrcode-login/info/by-client")
    fun getQrScanCodeOnlineInfo(@Body body: RequestBody): Flowable<ResponseResult<OnlineCodeInfo>>

    // 根据二维码获取扫码结果
    @POST("/user/qrcode-login/info/by-qrcode")
    fun getQrScanCodeResult(@Body body: RequestBody): Flowable<ResponseResult<OnlineCodeInfo>>

    // 获取付款码
    @POST("/wywk/surf/payment/code")
    fun getPayCode(@Body body: RequestBody): Flowable<ResponseResult<PayQRCode>>


    // 获取支付密码
    @POST("/wywk/surf/cost/password")
    fun getPayPassword(@Body body: RequestBody): Flowable<ResponseResult<PayPassword>>

    // 设置支付密码
    @POST("/wywk/surf/cost/password/update")
    fun updatePayPassword(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 付款码支付结果
    @POST("/wywk/surf/payment/result")
    fun getPayResult(@Body body: RequestBody): Flowable<ResponseResult<PayQRResult>>

    // 获取上网计费信息
    @POST("/wywk/surf/cost/info")
    fun getUserOnlineCostInfo(@Body body: RequestBody): Flowable<ResponseResult<UserSurfCostInfoBody>>

    // 获取上网计费信息（新版）
    @POST("/wywk/order/billAndAddressQuery")
    fun getUserOnlineCostNewInfo(@Body body: RequestBody): Flowable<ResponseResult<UserOnlineCostInfoBody>>

    // 重新计算上网费用
    @POST("/wywk/order/reCalculate")
    fun reCalculateUserOnlineCostInfo(@Body body: RequestBody): Flowable<ResponseResult<UserOnlineSimpleCostInfo>>

    // 下机
    @POST("/wywk/surf/down")
    fun userOffline(@Body body: RequestBody): Flowable<ResponseResult<OfflineSuccess>>

    // 下机（新版）
    @POST("/wywk/order/billLogout")
    fun userOfflineNew(@Body body: RequestBody): Flowable<ResponseResult<OfflineSuccessNew>>

    // 上机状态
    @POST("/wywk/surf/info")
    fun getUserOnlineState(@Body body: RequestBody): Flowable<ResponseResult<UserSurfInfoBody>>

    // 获取支持的支付方式
    @POST("/user/recharge/payway/list")
    fun getSupportPayment(@Body body: RequestBody): Flowable<ResponseResult<SelectPayTypeBody>>

    // 查询充值结果
    @POST("/wywk/recharge/result")
    fun getAliPayStatus(@Body body: RequestBody): Flowable<ResponseResult<PayResultInfo>>

    // 获取已购娱乐卡列表
    @POST("/wywk/yuleka/purchased")
    fun getMyYuLeCardList(@Body body: RequestBody): Flowable<ResponseResult<ArrayList<MyYuLeCard>>>


    // 获取会员卡信息
    @POST("/wywk/yuleka/getBenefitCardInfoByType")
    fun getMemberCardInfo(@Body body: RequestBody): Flowable<ResponseResult<MemberCard>>

    // 获取会员卡购买记录
    @GET("/wallet-web/api/yuleka/orderList")
    fun getMemberCardList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Flowable<ResponseResult<MemberCardListInfo>>

    // 获取购买记录详情
    @GET("/wallet-web/api/yuleka/orderInfo")
    fun getMemberCardOrderDetail(
        @Query("orderNo") orderNo: String,
        @Query("systemType") systemType: Int?
    ): Flowable<ResponseResult<MemberCardOrderDetail>>

    // 获取用户是否可购买娱乐卡
    @POST("/wywk/yuleka/checkBuyAvailable")
    fun checkUserBuyYuLeCard(@Body body: RequestBody): Flowable<ResponseResult<YuLeCardBuyStatus>>


    // 获取积分使用明细
    @POST("/wywk/point/detail/list")
    fun getPointUsedDetailList(@Body body: RequestBody): Flowable<ResponseResult<MutableList<PointUsedDetail>>>


    // 获取积分任务信息
    @POST("/wywk/task/list")
    fun getPointTaskInfo(@Body body: RequestBody): Flowable<ResponseResult<PointTaskInfo>>

    // 领取任务积分
    @POST("/wywk/task/takeReward")
    fun getPointTaskPoint(@Body body: RequestBody): Flowable<ResponseResult<PointTaskGetBody>>

    // 获取积分任务兑换链接
    @POST("/wywk/task/getExchangeUrl")
    fun getPointTaskExchangeUrl(@Body body: RequestBody): Flowable<ResponseResult<PointTaskScoreUrl>>

    // 积分中心
    @POST("/wywk/account/user/center/scoreExchange")
    fun getPointScoreExchangeUrl(@Body body: RequestBody): Flowable<ResponseResult<PointScoreUrl>>

    // 查询状态
    @POST("/user/switch/alirp")
    fun reportNeedExchange(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 查询未读消息数目
    @POST("/messageWeb/app/providersCountMsg")
    fun getMessageCount(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 获取消息列表
    @POST("/messageWeb/app/providers")
    fun getMessageList(@Body body: RequestBody): Flowable<ResponseResult<List<Message>>>

    // 获取消息记录
    @POST("/messageWeb/app/providerMsgRecords")
    fun getMessageRecordList(@Body body: RequestBody): Flowable<ResponseResult<List<MessageRecord>>>

    // 获取消息设置
    @POST("/messageWeb/app/providerSetting")
    fun getMessageSetting(@Body body: RequestBody): Flowable<ResponseResult<MessageSetting>>

    // 更新消息设置
    @POST("/messageWeb/app/postProviderSetting")
    fun setMessageSetting(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 提交问卷
    @POST("/messageWeb/app/providerQuestion")
    fun setMessageQuestionnaire(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 获取充值筛选条件
    @POST("/wywk/store/filter/info")
    fun getScreenInfoList(@Body body: RequestBody): Flowable<ResponseResult<Filters>>

    // 筛选商家
    @POST("/wywk/store/getFiltrateStoreListV2")
    fun getScreenStoreList(@Body body: RequestBody): Flowable<ResponseResult<ScreenStore>>

    // 发起邀请
    @POST("/vip-activity/v1/invite/invite-now")
    fun startInviteFriend(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 获取奖励券信息
    @POST("/vip-activity-web/frondEnd/angelCoupon/reward")
    fun getUserBonusCouponInfo(@Body body: RequestBody): Flowable<ResponseResult<BonusCouponInfo>>

    // 口令识别
    @GET("/vip-activity-web/api/oan/commandRecognition")
    fun getUserBonusInviteInfo(@Query("commandContent") commandContent: String?): Flowable<ResponseResult<InviteCouponInfo>>


    // 触发埋点 激活
    @POST("/user/channel/addChannelData")
    fun reportInstallData(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 获取个人中心各版本类型数据
    @POST("/wywk/account/user/center")
    fun getUserCenterCombineApi(@Body body: RequestBody): Flowable<ResponseResult<UserCenterCombine>>

    // 生成邀请码
    @POST("/user/invite/sappCode")
    fun getInviteCode(@Body body: RequestBody): Flowable<ResponseResult<InviteCode>>

    // 获取邀请二维码
    @POST("/user/invite/qrcode")
    fun getInviteQRCode(@Body body: RequestBody): Flowable<ResponseResult<InviteQRCode>>

    // 获取邀请奖励
    @POST("/user/invite/records")
    fun getInviteRecordList(@Body body: RequestBody): Flowable<ResponseResult<InviteReward>>

    // 获取商城分类信息
    @POST("/mall-portal/product/getCategoryList")
    fun getMallCategoryInfoList(@Body body: RequestBody): Flowable<ResponseResult<List<CategoryGoodsInfo>>>

    // 获取商城分类商品
    @POST("/mall-portal/product/getProductListByCategoryId")
    fun getMallCategoryGoodList(@Body body: RequestBody): Flowable<ResponseResult<CategoryGoodsInfo>>

    // 添加分类商品到购物车
    @POST("/mall-portal/cart/add")
    fun addMallCar(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 获取购物车商品数量
    @POST("/mall-portal/cart/cartCount")
    fun getMallCarCount(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 获取购物车商品列表
    @POST("/mall-portal/cart/list")
    fun getCarGoodsInfo(@Body body: RequestBody): Flowable<ResponseResult<List<MallCarGoods>>>

    // 更新购物车商品数量
    @POST("/mall-portal/cart/update/quantity")
    fun updateCarCount(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 删除购物车商品
    @POST("/mall-portal/cart/delete")
    fun deleteMallCar(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 获取购物车商品详情
    @POST("/mall-portal/cart/detail")
    fun getCarGoodsDetail(@Body body: RequestBody): Flowable<ResponseResult<MallCarGoods>>

    // 更新购物车商品选中状态
    @POST("/mall-portal/cart/update/selectFlag")
    fun updateCarGoodSelect(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 更新用户地址
    @POST("/mall-portal/member/address/save")
    fun updateMallAddress(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 获取用户地址
    @POST("/mall-portal/member/address/list")
    fun getMallAddressList(@Body body: RequestBody): Flowable<ResponseResult<List<MallOrderAddress>>>

    // 删除用户地址
    @POST("/mall-portal/member/address/delete")
    fun deleteMallAddress(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 获取商品详情信息
    @POST("/mall-portal/product/detail")
    fun getGoodsDetail(@Body body: RequestBody): Flowable<ResponseResult<MallGoodsDetail>>

    // 获取首页点餐详情
    @POST("/self-help-order/order/homeTodoOrder")
    fun getHomeMealOrderInfo(@Body body: RequestBody): Flowable<ResponseResult<MealOrderInfo>>

    // 获取点餐订单列表
    @POST("/self-help-order/order/list")
    fun getOrderMealOrderList(@Body body: RequestBody): Flowable<ResponseResult<MutableList<MealOrderInfo>>>

    // 获取点餐订单详情
    @POST("/self-help-order/order/detail")
    fun getMealOrderDetail(@Body body: RequestBody): Flowable<ResponseResult<MealOrderDetailInfo>>

    // 获取商城订单列表
    @POST("/mall-portal/order/list")
    fun getOrderMallOrderList(@Body body: RequestBody): Flowable<ResponseResult<OrderMallList>>

    // 获取商城订单详情
    @POST("/mall-portal/order/detail")
    fun getMallOrderDetail(@Body body: RequestBody): Flowable<ResponseResult<OrderMallOrder>>

    // 获取点餐可用优惠券
    @POST("/self-help-order/self/order/coupon/un/use/list")
    fun getUserMealDiscount(@Body body: RequestBody): Flowable<ResponseResult<UserMealDiscountBody>>

    // 生成预订单
    @POST("/surf-internet/api/holdseat/v2.1/order-generate")
    fun confirmReservation(@Body body: RequestBody): Flowable<ResponseResult<ReservationOrderInfo>>

    // 校验余额
    @POST("/surf-internet/api/holdseat/v2.1/check-balance")
    fun checkUserBalance(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 释放预订单
    @PUT("/surf-internet/api/holdseat/v2.1/order-cancel")
    fun releaseHoldSeatOrder(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 检查是否可释放的主订单
    @GET("/surf-internet/api/holdseat/v2.1/cancel-if-risk/{orderNo}")
    fun checkReservationOrderRelease(
        @Path("orderNo") orderNo: String,
        @Query("subOrderNo") subOrderNo: String?
    ): Flowable<ResponseResult<String>>

    // 释放预订子订单
    @PUT("/surf-internet/api/holdseat/v2.1/subOrder-cancel")
    fun releaseSingleHoldSeatOrder(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 计算点餐优惠券
    @POST("/self-help-order/self/order/coupon/calculate/multi")
    fun checkMealCoupon(@Body body: RequestBody): Flowable<ResponseResult<CheckCouponResult>>

    // 创建订单
    @POST("/self-help-order/order/createOrder")
    fun createMealOrder(@Body body: RequestBody): Flowable<ResponseResult<MealOrderResult>>

    // 点餐支付
    @POST("/self-help-order/self/payment/pay")
    fun orderMealPrePay(@Body body: RequestBody): Flowable<ResponseResult<MealPrePayResultInfo>>

    // 获取订单是否支付信息
    @POST("/self-help-order/self/payment/check")
    fun checkMealOrderStatus(@Body body: RequestBody): Flowable<ResponseResult<MealOrderCheckStatus>>

    // 再来一单
    @POST("/self-help-order/orderingCart/addCart")
    fun orderMealMoreOrder(@Body body: RequestBody): Flowable<ResponseResult<List<MealCarGoods>>>

    // 获取点餐购物车信息
    @POST("/self-help-order/orderingCart/findByCustNoCart")
    fun getMealCarInfo(@Body body: RequestBody): Flowable<ResponseResult<MealCarInfo>>

    // 获取商品最大购物车个数
    @GET("/self-help-order/orderingCart/cartAmount")
    fun getMealCarLimitNum(): Flowable<ResponseResult<Int>>

    // 添加点餐购物车
    @POST("/self-help-order/orderingCart/addCart")
    fun addMealCar(@Body body: RequestBody): Flowable<ResponseResult<MutableList<MealCarGoods>>>

    // 更新点餐购物车商品数量
    @POST("/self-help-order/orderingCart/changeAmount")
    fun updateMealCarGoods(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 取消点餐订单
    @POST("/self-help-order/order/cancelOrder")
    fun cancelMealOrder(@Body body: RequestBody): Flowable<ResponseResult<Any>>

    // 获取商城订单详情(确认页面)
    @POST("/mall-portal/order/generateConfirmOrder")
    fun getMallOrderUserInfo(@Body body: RequestBody): Flowable<ResponseResult<MallOrderUserInfo>>

    // 获取商城订单详情(立即购买)
    @POST("/mall-portal/order/immediatePurchaseConfirmOrder")
    fun getMallImmediateOrderUserInfo(@Body body: RequestBody): Flowable<ResponseResult<MallOrderUserInfo>>

    // 确认自营订单
    @POST("/mall-portal/order/generateOrder")
    fun createZLMallOrder(@Body body: RequestBody): Flowable<ResponseResult<OrderMallZLResult>>

    // 获取自营订单状态
    @POST("/mall-portal/order/status")
    fun getZLMallOrderStatus(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 零售自营支付检查
    @POST("/mall-portal/payment/preCallPayParams")
    fun mallOrderPrePayAmount(@Body body: RequestBody): Flowable<ResponseResult<PreCallPayParams>>

    // 零售自营支付
    @POST("/mall-portal/payment/callPayParams")
    fun mallOrderZLPrePay(@Body body: RequestBody): Flowable<ResponseResult<PayMallZLResult>>

    // 根据订单号零售自营支付
    @POST("/mall-portal/payment/callPayParamsByOrderId")
    fun mallOrderByIdZLPrePay(@Body body: RequestBody): Flowable<ResponseResult<PayMallZLResult>>

    // 取消商城订单
    @POST("/mall-portal/order/cancelUserOrder")
    fun cancelMallOrder(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 确认零售收货
    @POST("/mall-portal/order/confirmReceiveOrder")
    fun confirmMallOrderReceived(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 查询收货物流信息
    @POST("/mall-portal/order/deliveryTrace")
    fun getTransportInfo(@Body body: RequestBody): Flowable<ResponseResult<MallTransport>>

    // 查询商品零售信息
    @POST("/mall-portal/product/getProductRetailInfo")
    fun getMallRetailInfo(@Body body: RequestBody): Flowable<ResponseResult<MallRetailInfo>>

    // 查询自营售后详情
    @POST("/mall-portal/returnApply/detail")
    fun getMallRejectedDetail(@Body body: RequestBody): Flowable<ResponseResult<MallOrderRejected>>

    // 获取售后列表
    @POST("/mall-portal/returnApply/list")
    fun getOrderMallRejectedList(@Body body: RequestBody): Flowable<ResponseResult<RejectedMallList>>

    // 获取退货进度
    @POST("/mall-portal/returnApply/processInfo")
    fun getMallRejectedProcessInfo(@Body body: RequestBody): Flowable<ResponseResult<MutableList<MallRejectedProcess>>>

    // 获取售后申请信息
    @POST("/mall-portal/returnApply/preDetail")
    fun getMallRejectedApplyInfo(@Body body: RequestBody): Flowable<ResponseResult<MallOrderRejected>>

    // 获取退款确认信息
    @POST("/mall-portal/returnApply/confirmRefund")
    fun getMallRejectedSubmitInfo(@Body body: RequestBody): Flowable<ResponseResult<MallOrderRejected>>

    // 获取退货原因
    @POST("/mall-portal/returnApply/applyReason")
    fun getMallRejectedReason(@Body body: RequestBody): Flowable<ResponseResult<MutableList<RejectedReason>>>

    // 上传退货凭证图片
    @POST("/mall-portal/returnApply/uploadImg")
    fun uploadMallRejectedProofPic(@Body part: MultipartBody): Flowable<ResponseResult<RejectProofResult>>

    // 删除退货凭证图片
    @POST("/mall-portal/returnApply/deleteImg")
    fun deleteMallRejectedProofPic(@Body body: RequestBody): Flowable<ResponseResult<Boolean>>

    // 提交退货申请
    @POST("/mall-portal/returnApply/submitApply")
    fun submitMallRejectInfo(@Body body: RequestBody): Flowable<ResponseResult<MallOrderRejected>>

    // 录入退货快递
    @POST("/mall-portal/returnApply/submitDelivery")
    fun submitMallRejectDelivery(@Body body: RequestBody): Flowable<ResponseResult<MallOrderRejected>>

    // 取消申请
    @POST("/mall-portal/returnApply/revocation")
    fun cancelMallReject(@Body body: RequestBody): Flowable<ResponseResult<MallOrderRejected>>

    // 清空失效商品购物车
    @POST("/mall-portal/cart/clearInvalidProducts")
    fun clearMallInvalidCar(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 更新购物车商品规格
    @POST("/mall-portal/cart/update/attr")
    fun updateMallCarSku(@Body body: RequestBody): Flowable<ResponseResult<Int>>

    // 确认售后收货
    @POST("/mall-portal/returnApply/confirmReceivingGoods4Customer")
    fun confirmMallRejectReceived(@Body body: RequestBody): Flowable<ResponseResult<Int>>
}
