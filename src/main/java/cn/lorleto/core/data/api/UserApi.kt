/*
 * Turns Kotlin calls into requests to the server and hands back the unwrapped data. Most public
 * methods pack their arguments into a request body with body(); a few pass some arguments directly
 * to the service. Each then calls the single Retrofit service, which is built on first use, and
 * ends with unwrap(). The returned Flowable is cold: no request goes out until it is subscribed,
 * and each new subscription sends the request again. Calls that don't take a page size from the
 * caller send PAGE_SIZE where they page.
 */
package cn.lorleto.core.data.api

import cn.lorleto.core.R
import cn.lorleto.core.common.network.JsonRequestBody
import cn.lorleto.core.common.network.MultipartUpload
import cn.lorleto.core.common.network.ResponseResult
import cn.lorleto.core.common.network.ResponseUnwrapper
import cn.lorleto.core.common.network.SignInterceptor
import cn.lorleto.core.data.AccountCostType
import cn.lorleto.core.data.AccountUsedDetail
import cn.lorleto.core.data.AccountUsedRemain
import cn.lorleto.core.data.Banner
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponCnt
import cn.lorleto.core.data.CouponDetailInfo
import cn.lorleto.core.data.CouponExchange
import cn.lorleto.core.data.DurationCouponDetail
import cn.lorleto.core.data.ExternalCoupon
import cn.lorleto.core.data.PayQRCode
import cn.lorleto.core.data.PayQRResult
import cn.lorleto.core.data.PayResultInfo
import cn.lorleto.core.data.RechargeDiscountBody
import cn.lorleto.core.data.SelectStoreItem
import cn.lorleto.core.data.AdPopupInfo
import cn.lorleto.core.data.Agreement
import cn.lorleto.core.data.BonusCouponInfo
import cn.lorleto.core.data.BindCardResponse
import cn.lorleto.core.data.HomeInfo
import cn.lorleto.core.data.HomeNotification
import cn.lorleto.core.data.MallInfo
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealCarGoods
import cn.lorleto.core.data.MealCarInfo
import cn.lorleto.core.data.MealDiscountGoods
import cn.lorleto.core.data.MealOrderResult
import cn.lorleto.core.data.MealOrderSelectCoupon
import cn.lorleto.core.data.MealPrePayResultInfo
import cn.lorleto.core.data.MealSelectCoupon
import cn.lorleto.core.data.MenuCategory
import cn.lorleto.core.data.StoreMealInfo
import cn.lorleto.core.data.UserMealDiscountBody
import cn.lorleto.core.data.CheckCouponResult
import cn.lorleto.core.data.UserCenterCombine
import cn.lorleto.core.data.CommandResult
import cn.lorleto.core.data.ConfirmSeatOrderInfo
import cn.lorleto.core.data.HoldSeatOrder
import cn.lorleto.core.data.HoldSeatParameter
import cn.lorleto.core.data.HoldSeatResult
import cn.lorleto.core.data.StoreGraphSeat
import cn.lorleto.core.data.LoginResponse
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.CategoryGoodsInfo
import cn.lorleto.core.data.GroupRemark
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.data.MallGoodStoreInfo
import cn.lorleto.core.data.MallGoodsDetail
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.data.MallOrderUserInfo
import cn.lorleto.core.data.MallRejectedGoods
import cn.lorleto.core.data.OrderMallZLResult
import cn.lorleto.core.data.PayMallZLResult
import cn.lorleto.core.data.RejectProofResult
import cn.lorleto.core.data.RejectedReason
import cn.lorleto.core.data.SelectPayTypeBody
import cn.lorleto.core.data.MallRejectedProcess
import cn.lorleto.core.data.MallTransport
import cn.lorleto.core.data.MealOrderDetailInfo
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MemberCardListInfo
import cn.lorleto.core.data.MemberCardOrderDetail
import cn.lorleto.core.data.OnlineOrderListInfo
import cn.lorleto.core.data.OrderMallList
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.RejectedMallList
import cn.lorleto.core.data.ReservationOrderInfo
import cn.lorleto.core.data.Message
import cn.lorleto.core.data.MessageRecord
import cn.lorleto.core.data.OfflineSuccess
import cn.lorleto.core.data.OfflineSuccessNew
import cn.lorleto.core.data.OfflineUserInfo
import cn.lorleto.core.data.OnlineCodeInfo
import cn.lorleto.core.data.PreLoginResponse
import cn.lorleto.core.data.UnBindCardResponse
import cn.lorleto.core.data.UpdateModel
import cn.lorleto.core.data.UserInfo
import cn.lorleto.core.data.UserOnlineCostInfoBody
import cn.lorleto.core.data.UserOnlineSimpleCostInfo
import cn.lorleto.core.data.UserSurfInfoBody
import cn.lorleto.core.data.UserInfoFlag
import cn.lorleto.core.data.Filters
import cn.lorleto.core.data.MapStoreInfo
import cn.lorleto.core.data.ScreenStore
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.StoreAlbum
import cn.lorleto.core.data.StoreAnnounces
import cn.lorleto.core.data.StoreInfo
import cn.lorleto.core.data.CostType
import cn.lorleto.core.data.InviteQRCode
import cn.lorleto.core.data.InviteReward
import cn.lorleto.core.data.MemberCard
import cn.lorleto.core.data.PointAccount
import cn.lorleto.core.data.PointScoreUrl
import cn.lorleto.core.data.PointTaskGetBody
import cn.lorleto.core.data.PointTaskInfo
import cn.lorleto.core.data.PointUsedDetail
import cn.lorleto.core.data.YuLeCard
import cn.lorleto.core.data.YuLeCardBuyStatus
import cn.lorleto.core.data.YuLeCouponBody
import com.app.uicomponent.util.ResourceHelper2
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The app's calls to its server: each returns the envelope's data on the main thread, or fails with
 * an ApiException. The server's address is the resource api_base_url.
 */
object UserApi {

    /**
     * Built once, on the first call of any method rather than when the object loads, so the base
     * URL resource is read only at that point. Kotlin's default lazy is synchronized, so calls
     * racing from several threads still build a single instance. If building throws, nothing is
     * cached and the next call tries again; one such case is Retrofit rejecting a base URL whose
     * path does not end in '/'. Every request goes through the one OkHttpClient made here, with
     * SignInterceptor added as an application interceptor ahead of the network.
     */
    private val service: UserApiService by lazy {
        // Gson turns each response body into the ResponseResult type a service method declares,
        // and the RxJava2 adapter lets service methods return Flowable. The adapter made by
        // create() runs each call synchronously on whatever thread subscribes, and that is why
        // unwrap() adds subscribeOn(io) to keep the network work off the main thread.
        Retrofit.Builder()
            .baseUrl(ResourceHelper2.getString(R.string.api_base_url))
            .client(OkHttpClient.Builder().addInterceptor(SignInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(UserApiService::class.java)
    }

    /**
     * Builds the request body from name-value pairs, so a call site reads like body("orderId" to
     * 5). With no pairs, body() still yields a body, and that is what the parameterless calls
     * send. Values are typed Any? and go to the builder as given, so nulls, lists, maps and data
     * objects are all handed over. How each one is encoded is decided by addParam, not here.
     */
    private fun body(vararg params: Pair<String, Any?>): RequestBody {
        val builder = JsonRequestBody.newBuilder()
        // forEach keeps the argument order, so the params reach the builder in the order the call
        // site lists them. A pair such as "couponCode" to null is still handed over, and what the
        // builder does with a null value decides whether that key appears at all.
        params.forEach { builder.addParam(it.first, it.second) }
        // Only the built requestBody leaves this method, and the builder is not kept in the
        // object, so nothing from one request is carried into the next.
        return builder.build().requestBody
    }

    /**
     * Opens the envelope with a new ResponseUnwrapper for each call, then sets threads.
     * subscribeOn(io) runs the HTTP call and the map off the main thread. observeOn(main) moves
     * only the delivery of the value, the error and completion onto the main thread, so
     * subscribers may touch views. Because observeOn comes after map, the unwrapping itself stays
     * on the io thread; moving map below observeOn would run it on the main thread. Anything the
     * unwrapper throws ends the stream through onError, which is also delivered on the main
     * thread.
     */
    private fun <T> Flowable<ResponseResult<T>>.unwrap(): Flowable<T> =
        map(ResponseUnwrapper<T>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    // 查询未读消息数目
    fun getMessageCount(): Flowable<Int> = service.getMessageCount(body()).unwrap()

    // 获取消息列表
    fun getMessageList(): Flowable<List<Message>> = service.getMessageList(body()).unwrap()

    // 获取消息记录: the first page of one provider's messages
    fun getMessageRecordList(providerId: Int): Flowable<List<MessageRecord>> =
        service.getMessageRecordList(body("providerId" to providerId, "pageNum" to 1, "pageSize" to PAGE_SIZE)).unwrap()

    // 根据二维码获取扫码结果: newSystem says the app takes the new charging system's answers
    fun getQrScanCodeResult(qrCode: String, newSystem: Boolean): Flowable<OnlineCodeInfo> =
        service.getQrScanCodeResult(body("qrCode" to qrCode, "newSystem" to newSystem)).unwrap()

    // 根据客户端获取扫码上机信息
    fun getQrScanCodeOnlineInfo(commonCode: String?, clientNo: String?, clientIp: String?, newSystem: Boolean): Flowable<OnlineCodeInfo> =
        service.getQrScanCodeOnlineInfo(body("commonCode" to commonCode, "clientNo" to clientNo, "clientIp" to clientIp, "newSystem" to newSystem)).unwrap()

    // 扫码开机
    fun startQrPowerOnClient(commonCode: String?, clientNo: String?, clientIp: String?): Flowable<CommandResult> =
        service.startQrPowerOnClient(body("commonCode" to commonCode, "clientNo" to clientNo, "clientIp" to clientIp)).unwrap()

    // 扫码登录: smsCode where the client asks for one
    fun startQrLoginClient(commonCode: String?, clientNo: String?, clientIp: String?, smsCode: String?): Flowable<CommandResult> =
        service.startQrLoginClient(body("commonCode" to commonCode, "clientNo" to clientNo, "clientIp" to clientIp, "smsCode" to smsCode)).unwrap()

    // 扫码解锁
    fun startQrUnlockClient(commonCode: String?, clientNo: String?, clientIp: String?): Flowable<CommandResult> =
        service.startQrUnlockClient(body("commonCode" to commonCode, "clientNo" to clientNo, "clientIp" to clientIp)).unwrap()

    // 上机状态
    fun getUserOnlineState(): Flowable<UserSurfInfoBody> = service.getUserOnlineState(body()).unwrap()

    // 获取上网计费信息（新版）: the bill so far of the member's session in the store
    fun getUserOnlineCostNewInfo(commonCode: String?): Flowable<UserOnlineCostInfoBody> =
        service.getUserOnlineCostNewInfo(body("commonCode" to commonCode)).unwrap()

    // 下机
    fun userOffline(commonCode: String?): Flowable<OfflineSuccess> = service.userOffline(body("commonCode" to commonCode)).unwrap()

    // 下机（新版）: the codes of the coupons paid with
    fun userOfflineNew(offlineUserInfo: OfflineUserInfo, couponList: List<String>): Flowable<OfflineSuccessNew> =
        service.userOfflineNew(body("commonCode" to offlineUserInfo.commonCode, "deviceType" to offlineUserInfo.deviceType,
            "couponList" to couponList)).unwrap()

    // 发送验证码: type is a VerificationCodeType name
    fun getVerificationCode(mobile: String, type: String): Flowable<Any> =
        service.getVerificationCode(body("mobile" to mobile, "type" to type)).unwrap()

    // 验证码登陆
    fun loginBySms(mobile: String, code: String): Flowable<LoginResponse> =
        service.loginBySms(body("mobile" to mobile, "code" to code)).unwrap()

    // 预登陆
    fun preLogin(loginType: String): Flowable<PreLoginResponse> = service.preLogin(body("loginType" to loginType)).unwrap()

    // 人脸开卡
    fun registerByFace(bizId: String, name: String?, idCard: String?): Flowable<LoginResponse> =
        service.registerByFace(body("bizId" to bizId, "name" to name, "idCard" to idCard)).unwrap()

    // 触发埋点 激活
    fun reportInstallData(channelCode: String, mac: String, mobile: String?, memberCardNo: String?, type: Int): Flowable<Boolean> =
        service.reportInstallData(
            body("channelCode" to channelCode, "mac" to mac, "mobile" to mobile, "memberCardNo" to memberCardNo, "type" to type)
        ).unwrap()

    // 支付宝开卡
    fun registerByAli(): Flowable<LoginResponse> = service.registerByAli(body()).unwrap()

    // 免验证码绑卡: the real name and ID card for the signed-in mobile
    fun bindCL(name: String, idCard: String, mobile: String): Flowable<LoginResponse> =
        service.bindCL(body("name" to name, "idCard" to idCard, "mobile" to mobile)).unwrap()

    // 绑卡时校验身份证
    fun checkIdCard(idCard: String): Flowable<BindCardResponse> = service.checkIdCard(body("idCard" to idCard)).unwrap()

    // 查询手机号是否绑卡(绑卡后验证码校验)
    fun bindCardCheckVerificationCode(code: String): Flowable<BindCardResponse> =
        service.bindCardCheckVerificationCode(body("code" to code)).unwrap()

    // 合卡后选号
    fun bindCardSelectMobile(mobile: String): Flowable<Any> = service.bindCardSelectMobile(body("mobile" to mobile)).unwrap()

    // 确认更新绑定
    fun updateIdCardByAli(): Flowable<LoginResponse> = service.updateIdCardByAli(body()).unwrap()

    // 解绑
    fun unBindCard(): Flowable<UnBindCardResponse> = service.unBindCard(body()).unwrap()

    // 更换手机号
    fun changeMobile(mobile: String, verificationCode: String): Flowable<BindCardResponse> =
        service.changeMobile(body("mobile" to mobile, "verificationCode" to verificationCode)).unwrap()

    // 获取用户信息
    fun getUserInfo(): Flowable<UserInfo> = service.getUserInfo(body()).unwrap()

    // 获取商城订单列表: a page of 20 from 1; status -1 for all
    fun getOrderMallOrderList(pageIndex: Int, pageSize: Int, status: Int?): Flowable<OrderMallList> =
        service.getOrderMallOrderList(body("pageIndex" to pageIndex, "pageSize" to pageSize, "status" to status)).unwrap()

    // 获取商城订单详情
    fun getMallOrderDetail(orderId: Int): Flowable<OrderMallOrder> = service.getMallOrderDetail(body("orderId" to orderId)).unwrap()

    // 取消商城订单
    fun cancelMallOrder(orderId: Int): Flowable<Int> = service.cancelMallOrder(body("orderId" to orderId)).unwrap()

    // 确认零售收货
    fun confirmMallOrderReceived(orderId: Int): Flowable<Int> = service.confirmMallOrderReceived(body("orderId" to orderId)).unwrap()

    // 查询收货物流信息
    fun getTransportInfo(deliverySn: String): Flowable<MallTransport> = service.getTransportInfo(body("deliverySn" to deliverySn)).unwrap()

    // 获取售后列表
    fun getOrderMallRejectedList(pageIndex: Int, pageSize: Int, orderId: Int?): Flowable<RejectedMallList> =
        service.getOrderMallRejectedList(body("pageIndex" to pageIndex, "pageSize" to pageSize, "orderId" to orderId)).unwrap()

    // 查询自营售后详情
    fun getMallRejectedDetail(applyId: Int): Flowable<MallOrderRejected> = service.getMallRejectedDetail(body("applyId" to applyId)).unwrap()

    // 获取退货进度
    fun getMallRejectedProcessInfo(applyId: Int): Flowable<MutableList<MallRejectedProcess>> =
        service.getMallRejectedProcessInfo(body("applyId" to applyId)).unwrap()

    // 取消申请
    fun cancelMallReject(applyId: Int): Flowable<MallOrderRejected> = service.cancelMallReject(body("applyId" to applyId)).unwrap()

    // 确认售后收货
    fun confirmMallRejectReceived(applyId: Int): Flowable<Int> = service.confirmMallRejectReceived(body("applyId" to applyId)).unwrap()

    // 查询预订单列表
    fun getReservationOrderList(pageIndex: Int): Flowable<OnlineOrderListInfo> =
        service.getReservationOrderList(pageIndex, PAGE_SIZE).unwrap()

    // 查询预订单详情
    fun getReservationOrderInfo(orderNo: String, systemType: Int?): Flowable<ReservationOrderInfo> =
        service.getReservationOrderInfo(orderNo, systemType).unwrap()

    // 释放预订单
    fun releaseHoldSeatOrder(orderNo: String): Flowable<Boolean> = service.releaseHoldSeatOrder(body("orderNo" to orderNo)).unwrap()

    // 获取商家座位图信息: the store's seat areas with their seats
    fun getStoreGraphSeatInfo(commonCode: String?): Flowable<StoreGraphSeat> = service.getStoreGraphSeatInfo(commonCode).unwrap()

    // 查询占座参数: the member's waiting holds, the seats left to hold, the free minutes
    fun getHoldParameter(commonCode: String?): Flowable<HoldSeatParameter> = service.getHoldParameter(commonCode).unwrap()

    // 查询占座订单
    fun getHoldSeatOrderInfo(orderNo: String): Flowable<HoldSeatOrder> = service.getHoldSeatOrderInfo(orderNo).unwrap()

    // 查询占座结果: the same hold as the held-seat page takes it
    fun getHoldSeatResult(orderNo: String): Flowable<HoldSeatResult> = service.getHoldSeatResult(orderNo).unwrap()

    // 选座确认信息
    fun getConfirmSeatOrderInfo(commonCode: String?, clientNos: List<String>): Flowable<ConfirmSeatOrderInfo> =
        service.getConfirmSeatOrderInfo(commonCode, body("clientNos" to clientNos)).unwrap()

    // 校验余额: whether the balance pays for holding the seats holdTime minutes
    fun checkUserBalance(commonCode: String?, clientNos: List<String>, holdTime: Int): Flowable<Any> =
        service.checkUserBalance(body("commonCode" to commonCode, "clientNos" to clientNos, "holdTime" to holdTime)).unwrap()

    // 生成预订单: the seats held holdTime minutes, paid from the balance
    fun confirmReservation(commonCode: String?, clientNos: List<String>, holdTime: Int): Flowable<ReservationOrderInfo> =
        service.confirmReservation(body("commonCode" to commonCode, "clientNos" to clientNos, "holdTime" to holdTime)).unwrap()

    // 获取会员卡购买记录
    fun getMemberCardList(pageIndex: Int): Flowable<MemberCardListInfo> = service.getMemberCardList(pageIndex, PAGE_SIZE).unwrap()

    // 获取购买记录详情
    fun getMemberCardOrderDetail(orderNo: String, systemType: Int?): Flowable<MemberCardOrderDetail> =
        service.getMemberCardOrderDetail(orderNo, systemType).unwrap()

    // 获取点餐订单列表: statusList holds the statuses asked for, "0" all of them
    fun getOrderMealOrderList(statusList: List<String>, pageIndex: Int): Flowable<MutableList<MealOrderInfo>> =
        service.getOrderMealOrderList(body("statusList" to statusList, "pageIndex" to pageIndex, "pageSize" to PAGE_SIZE)).unwrap()

    // 获取点餐订单详情
    fun getMealOrderDetail(orderNo: String): Flowable<MealOrderDetailInfo> = service.getMealOrderDetail(body("orderNo" to orderNo)).unwrap()

    // 取消点餐订单
    fun cancelMealOrder(orderNo: String, reason: String): Flowable<Any> =
        service.cancelMealOrder(body("orderNo" to orderNo, "reason" to reason)).unwrap()

    // ---- 点餐: a store's menu, the cart, meal coupons, ordering and paying ------------------------
    // 获取是否支持提前点餐: selfServiceOrder 0 when the store takes no meal orders
    fun getStoreSupportMealInfo(commonCode: String): Flowable<StoreMealInfo> =
        service.getStoreSupportMealInfo(body("commonCode" to commonCode)).unwrap()

    // 获取商家菜单信息
    fun getStoreMenuInfo(commonCode: String): Flowable<MenuCategory> = service.getStoreMenuInfo(body("commonCode" to commonCode)).unwrap()

    // 获取点餐购物车信息
    fun getMealCarInfo(commonCode: String): Flowable<MealCarInfo> = service.getMealCarInfo(body("commonCode" to commonCode)).unwrap()

    // 获取商品最大购物车个数
    fun getMealCarLimitNum(): Flowable<Int> = service.getMealCarLimitNum().unwrap()

    // 添加点餐购物车: num more of the SKU; the lines added
    fun addMealCar(commonCode: String, skuCode: String, num: Int): Flowable<MutableList<MealCarGoods>> =
        service.addMealCar(body("commonCode" to commonCode, "skuCode" to skuCode, "num" to num)).unwrap()

    // 更新点餐购物车商品数量: num 0 takes the SKU out
    fun updateMealCarGoods(commonCode: String, skuCode: String, num: Int): Flowable<Any> =
        service.updateMealCarGoods(body("commonCode" to commonCode, "skuCode" to skuCode, "num" to num)).unwrap()

    // 获取点餐可用优惠券
    fun getUserMealDiscount(commonCode: String, goodsList: List<MealDiscountGoods>): Flowable<UserMealDiscountBody> =
        service.getUserMealDiscount(body("commonCode" to commonCode, "goodsList" to goodsList)).unwrap()

    // 计算点餐优惠券
    fun checkMealCoupon(commonCode: String, couponList: List<MealSelectCoupon>, goodsList: List<MealDiscountGoods>): Flowable<CheckCouponResult> =
        service.checkMealCoupon(body("commonCode" to commonCode, "couponList" to couponList, "goodsList" to goodsList)).unwrap()

    // 创建订单: the server prices the goods and trusts the token, not memberCardNo
    fun createMealOrder(memberCardNo: String?, commonCode: String, goods: List<MealCarGoods>, couponList: List<MealOrderSelectCoupon>,
                        comments: String, skuName: String): Flowable<MealOrderResult> =
        service.createMealOrder(body("memberCardNo" to memberCardNo, "commonCode" to commonCode, "goods" to goods,
            "couponList" to couponList, "comments" to comments, "skuName" to skuName)).unwrap()

    // 点餐支付: payType 1 balance, 2 WeChat, 3 Alipay
    fun orderMealPrePay(orderNo: String?, payType: Int): Flowable<MealPrePayResultInfo> =
        service.orderMealPrePay(body("orderNo" to orderNo, "payType" to payType)).unwrap()
    // 获取用户标识信息
    fun getUserFlag(): Flowable<UserInfoFlag> = service.getUserFlag(body()).unwrap()

    // 更新用户信息: null fields stay as they are
    fun updateUserInfo(name: String?, sex: Int?, provinceName: String?, cityName: String?, birthday: String?): Flowable<UserInfo> =
        service.updateUserInfo(body("name" to name, "sex" to sex, "provinceName" to provinceName, "cityName" to cityName,
            "birthday" to birthday)).unwrap()

    // 更新用户头像
    fun updateUserAvatar(avatarFile: File, userId: String): Flowable<UserInfo> =
        service.updateUserAvatar(MultipartUpload.newBuilder(avatarFile).addParam("userId", userId).build().multipartBody).unwrap()

    // 更新用户生日
    fun updateUserBirthday(birthday: String?): Flowable<Boolean> = service.updateUserBirthday(body("birthday" to birthday)).unwrap()

    // 检查更新: no data when this version is the newest
    fun checkUpdate(versionCode: Int, versionName: String): Flowable<UpdateModel> =
        service.checkUpdate(body("versionCode" to versionCode, "versionName" to versionName)).unwrap()

    // 注销用户
    fun cancelAccount(): Flowable<Boolean> = service.cancelAccount(body()).unwrap()

    // 未使用优惠券: a page from 0, with how many coupons are still to come
    fun getUnusedCntCoupon(pageIndex: Int): Flowable<CouponCnt> = service.getUnusedCntCoupon(body("pageIndex" to pageIndex)).unwrap()

    // 获取待生效优惠券
    fun getFutureCoupon(pageIndex: Int): Flowable<MutableList<Coupon>> = service.getFutureCoupon(body("pageIndex" to pageIndex)).unwrap()

    // 已使用优惠券
    fun getUsedCoupon(pageIndex: Int): Flowable<MutableList<Coupon>> = service.getUsedCoupon(body("pageIndex" to pageIndex)).unwrap()

    // 已过期优惠券
    fun getExpiredCoupon(pageIndex: Int): Flowable<MutableList<Coupon>> = service.getExpiredCoupon(body("pageIndex" to pageIndex)).unwrap()

    // 奖品券
    fun getExternalCoupon(pageIndex: Int): Flowable<ExternalCoupon> = service.getExternalCoupon(body("pageIndex" to pageIndex)).unwrap()

    // 时长卡: a page from 0
    fun getDurationCoupon(pageIndex: Int): Flowable<MutableList<Coupon>> = service.getDurationCoupon(body("pageIndex" to pageIndex)).unwrap()

    // 时长卡使用记录
    fun getDurationCouponRecord(ticketNo: String, pageIndex: Int): Flowable<List<DurationCouponDetail>> =
        service.getDurationCouponRecord(body("ticketNo" to ticketNo, "pageIndex" to pageIndex)).unwrap()

    // 兑换优惠券
    fun conversionCoupon(code: String): Flowable<CouponExchange> = service.conversionCoupon(body("code" to code)).unwrap()

    // 使用员工券
    fun userEmployeeCoupon(code: String?): Flowable<Any> = service.userEmployeeCoupon(body("code" to code)).unwrap()

    // 优惠券详情
    fun getCouponDetailInfo(code: String?): Flowable<CouponDetailInfo> = service.getCouponDetailInfo(body("code" to code)).unwrap()

    // 获取充值商家列表
    fun getRechargeStoreList(): Flowable<SelectStoreItem> = service.getRechargeStoreList(body()).unwrap()

    // 充值优惠: the amounts, the store's activities and the member's recharge coupons there
    fun getRechargeActivityV4(commonCode: String?): Flowable<RechargeDiscountBody> =
        service.getRechargeActivityV4(body("commonCode" to commonCode)).unwrap()

    // 充值预下单: payType 2 WeChat, 3 Alipay; an activity or a coupon
    fun prePay(commonCode: String?, money: Int, payType: Int, chargeActivityNo: String?, couponCode: String?): Flowable<Any> =
        service.prePay(body("commonCode" to commonCode, "money" to money, "payType" to payType,
            "chargeActivityNo" to chargeActivityNo, "couponCode" to couponCode)).unwrap()

    // 查询充值结果
    fun getAliPayStatus(zlTradeNo: String?): Flowable<PayResultInfo> = service.getAliPayStatus(body("zlTradeNo" to zlTradeNo)).unwrap()

    // 获取余额使用明细: the last month's, of one direction or ALL
    fun getAccountUsedDetailList(type: AccountCostType): Flowable<List<AccountUsedDetail>> =
        service.getAccountUsedDetailList(body("type" to type.name)).unwrap()

    // 按月获取余额使用明细: month as yyyy-MM
    fun getAccountUsedDetailListByMonth(month: String): Flowable<AccountUsedRemain> =
        service.getAccountUsedDetailListByMonth(body("month" to month)).unwrap()

    // 获取付款码
    fun getPayCode(): Flowable<PayQRCode> = service.getPayCode(body()).unwrap()

    // 付款码支付结果: the server knows the member by the session; the id passed stays unused
    fun getPayQRResult(userId: String?): Flowable<PayQRResult> = service.getPayResult(body()).unwrap()

    // 返回用户积分信息
    fun getPointAccount(): Flowable<PointAccount> = service.getPointAccount(body()).unwrap()

    // 积分中心: the point mall's address
    fun getPointScoreExchangeUrl(): Flowable<PointScoreUrl> = service.getPointScoreExchangeUrl(body()).unwrap()

    // 获取积分使用明细: a page (from 1) of the last year's records of one kind
    fun getPointUsedDetailList(type: CostType, pageIndex: Int): Flowable<MutableList<PointUsedDetail>> =
        service.getPointUsedDetailList(body("type" to type.name, "pageIndex" to pageIndex, "pageSize" to PAGE_SIZE)).unwrap()

    // 获取积分任务信息
    fun getPointTaskInfo(): Flowable<PointTaskInfo> = service.getPointTaskInfo(body()).unwrap()

    // 领取任务积分
    fun getPointTaskPoint(taskId: String): Flowable<PointTaskGetBody> = service.getPointTaskPoint(body("taskId" to taskId)).unwrap()

    // 获取娱乐卡列表
    fun getYuLeCardList(): Flowable<MutableList<YuLeCard>> = service.getYuLeCardList(body()).unwrap()

    // 获取用户是否可购买娱乐卡
    fun checkUserBuyYuLeCard(cardTypes: List<String>): Flowable<YuLeCardBuyStatus> =
        service.checkUserBuyYuLeCard(body("cardTypes" to cardTypes)).unwrap()

    // 获取会员卡信息
    fun getMemberCardInfo(cardType: String): Flowable<MemberCard> = service.getMemberCardInfo(body("cardType" to cardType)).unwrap()

    // 获取娱乐卡购卡券
    fun getYuLeCardCouponList(vipType: String): Flowable<YuLeCouponBody> =
        service.getYuLeCardCouponList(body("vipType" to vipType)).unwrap()

    // 购买娱乐卡: payType 1 balance, 2 WeChat, 3 Alipay; ticketId the coupon used, or null
    fun buyYuLeCard(goodsCode: String?, payType: Int, ticketId: String?): Flowable<Any> =
        service.prePay(body("goodsCode" to goodsCode, "payType" to payType, "ticketId" to ticketId)).unwrap()

    // 获取邀请奖励: status 0 the friends not done yet, 1 those settled
    fun getInviteRecordList(status: Int): Flowable<InviteReward> = service.getInviteRecordList(body("status" to status)).unwrap()

    // 获取邀请二维码
    fun getInviteQRCode(): Flowable<InviteQRCode> = service.getInviteQRCode(body()).unwrap()

    // 发起邀请: reminds a friend who has not finished yet
    fun startInviteFriend(inviteeId: String?): Flowable<Boolean> = service.startInviteFriend(body("inviteeId" to inviteeId)).unwrap()

    // 首页icon
    fun getHomeIconInfo(): Flowable<HomeInfo> = service.getHomeIconInfo(body()).unwrap()

    // 首页顶部通告
    fun getHomeNotificationList(): Flowable<MutableList<HomeNotification>> = service.getHomeNotificationList(body()).unwrap()

    // 首页广告: the adverts of a position ("home", "mine") near the member's place
    fun getBannerAdvertisementList(position: String, lng: String, lat: String, province: String, city: String, district: String,
                                   cityCode: String, districtCode: String?): Flowable<Banner> =
        service.getBannerAdvertisementList(body("position" to position, "lng" to lng, "lat" to lat, "provinceName" to province,
            "cityName" to city, "districtName" to district, "cityCode" to cityCode, "districtCode" to districtCode)).unwrap()

    // 弹窗广告: the advert of a position ("home", "bindCard") not yet shown to this member; no data when none
    fun getPopupAdvertisementList(position: String): Flowable<AdPopupInfo> =
        service.getPopupAdvertisementList(body("position" to position)).unwrap()

    // 获取奖励券信息: the coupons given to a new member, once
    fun getUserBonusCouponInfo(): Flowable<BonusCouponInfo> = service.getUserBonusCouponInfo(body()).unwrap()

    // 获取用户协议及内容
    fun getUserAgreementList(): Flowable<List<Agreement>> = service.getUserAgreementList(body()).unwrap()

    // 提交用户协议内容: each agreement with its action (1 agreed, 0 not)
    fun addUserAgreementList(agreements: List<Agreement>): Flowable<Boolean> =
        service.addUserAgreementList(body("agreements" to agreements)).unwrap()

    // 更新设备token: bind false unbinds it
    fun updateDeviceToken(deviceToken: String, deviceType: String, bind: Boolean): Flowable<Any> =
        service.updateDeviceToken(body("deviceToken" to deviceToken, "deviceType" to deviceType, "bind" to bind)).unwrap()

    // 获取首页点餐详情: the member's meal order still to pay, make or fetch
    fun getHomeMealOrderInfo(): Flowable<MealOrderInfo> = service.getHomeMealOrderInfo(body()).unwrap()

    // 查询点餐订单支付状态
    fun checkMealOrderStatus(orderNo: String?): Flowable<MealOrderCheckStatus> =
        service.checkMealOrderStatus(body("orderNo" to orderNo)).unwrap()

    // 查询用户预订状态: the member's reservations waiting for them
    fun getUserReservationStatus(): Flowable<OnlineOrderListInfo> = service.getUserReservationStatus().unwrap()

    // 获取个人中心各版本类型数据
    fun getUserCenterCombineApi(): Flowable<UserCenterCombine> = service.getUserCenterCombineApi(body()).unwrap()

    // 搜索商家: the stores within circle metres of the position (all of them without a circle)
    fun getRecommendStoreList(lng: String, lat: String, circle: Long?): Flowable<MapStoreInfo> =
        service.getRecommendStoreList(body("lng" to lng, "lat" to lat, "circle" to circle)).unwrap()

    // 附近商家信息: a page (from 0) of the stores whose name holds storeName, nearest first
    fun getNearbyStoreList(longitude: Double?, latitude: Double?, startRow: Int, storeName: String): Flowable<List<Store>> =
        service.getNearbyStoreList(body("longitude" to longitude, "latitude" to latitude, "startRow" to startRow,
            "storeName" to storeName)).unwrap().map<List<Store>> { it }

    // 获取可预订的门店列表: the member's favourites, and a page (from 0) of the stores
    fun getReservationStoreList(longitude: Double?, latitude: Double?, pageNo: Int, keyword: String? = null): Flowable<SelectStoreItem> =
        service.getReservationStoreList(body("longitude" to longitude, "latitude" to latitude, "pageNo" to pageNo,
            "keyword" to keyword)).unwrap()

    // 获取充值筛选条件
    fun getScreenInfoList(): Flowable<Filters> = service.getScreenInfoList(body()).unwrap()

    // 筛选商家: filters holds the values chosen under each filter's key
    fun getScreenStoreList(longitude: Double?, latitude: Double?, filters: Map<String, List<String>>, pageNo: Int): Flowable<ScreenStore> =
        service.getScreenStoreList(body("longitude" to longitude, "latitude" to latitude, "filters" to filters,
            "pageNo" to pageNo)).unwrap()

    // 商家首页信息: the distance from the position given
    fun getStoreInfo(commonCode: String?, longitude: Double?, latitude: Double?): Flowable<StoreInfo> =
        service.getStoreInfo(body("commonCode" to commonCode, "longitude" to longitude, "latitude" to latitude)).unwrap()

    // 商家首页相册
    fun getStoreAlbum(commonCode: String?): Flowable<MutableList<StoreAlbum>> =
        service.getStoreAlbum(body("commonCode" to commonCode)).unwrap()

    // 获取商家公告信息
    fun getStoreAnnounces(commonCode: String?): Flowable<MutableList<StoreAnnounces>> =
        service.getStoreAnnounces(commonCode).unwrap()

    // ---- 商城: goods, cart, addresses, buying, after-sales -----------------------------------

    // 商城展示内容
    fun getMallInfo(): Flowable<MallInfo> = service.getMallInfo(body()).unwrap()

    // 获取商城分类信息: each category's id and name
    fun getMallCategoryInfoList(): Flowable<List<CategoryGoodsInfo>> = service.getMallCategoryInfoList(body()).unwrap()

    // 获取商城分类商品
    fun getMallCategoryGoodList(categoryId: Int): Flowable<CategoryGoodsInfo> =
        service.getMallCategoryGoodList(body("categoryId" to categoryId)).unwrap()

    // 获取商品详情信息
    fun getGoodsDetail(goodsId: Int): Flowable<MallGoodsDetail> = service.getGoodsDetail(body("goodsId" to goodsId)).unwrap()

    // 通过商家编码查询商家列表: limitShops holds the stores' codes, comma separated; pages from 1
    fun getMallStoreList(longitude: Double?, latitude: Double?, limitShops: String, pageNo: Int): Flowable<MallGoodStoreInfo> =
        service.getMallStoreList(body("lng" to longitude, "lat" to latitude, "limitShops" to limitShops, "pageNo" to pageNo)).unwrap()

    // 获取支持的支付方式
    fun getSupportPayment(): Flowable<SelectPayTypeBody> = service.getSupportPayment(body()).unwrap()

    // 添加分类商品到购物车: the cart's count after it
    fun addMallCar(productId: Int, productSkuId: Int?, quantity: Int): Flowable<Int> =
        service.addMallCar(body("productId" to productId, "productSkuId" to productSkuId, "quantity" to quantity)).unwrap()

    // 获取购物车商品数量
    fun getMallCarCount(): Flowable<Int> = service.getMallCarCount(body()).unwrap()

    // 获取购物车商品列表
    fun getCarGoodsInfo(): Flowable<List<MallCarGoods>> = service.getCarGoodsInfo(body()).unwrap()

    // 更新购物车商品数量
    fun updateCarCount(id: Int, quantity: Int): Flowable<Int> =
        service.updateCarCount(body("id" to id, "quantity" to quantity)).unwrap()

    // 更新购物车商品规格
    fun updateMallCarSku(id: Int, productSkuId: Int): Flowable<Int> =
        service.updateMallCarSku(body("id" to id, "productSkuId" to productSkuId)).unwrap()

    // 更新购物车商品选中状态: selectFlag 1 selected
    fun updateCarGoodSelect(ids: List<Int>, selectFlag: Int): Flowable<Int> =
        service.updateCarGoodSelect(body("ids" to ids, "selectFlag" to selectFlag)).unwrap()

    // 删除购物车商品
    fun deleteMallCar(ids: List<Int>): Flowable<Int> = service.deleteMallCar(body("ids" to ids)).unwrap()

    // 清空失效商品购物车
    fun clearMallInvalidCar(): Flowable<Int> = service.clearMallInvalidCar(body()).unwrap()

    // 获取用户地址: the default one first
    fun getMallAddressList(): Flowable<List<MallOrderAddress>> = service.getMallAddressList(body()).unwrap()

    // 更新用户地址: an address with no id is added; the new or changed address's id
    fun updateMallAddress(address: MallOrderAddress): Flowable<Int> =
        service.updateMallAddress(body("id" to address.id, "name" to address.name, "phoneNumber" to address.phoneNumber,
            "province" to address.province, "city" to address.city, "region" to address.region,
            "detailAddress" to address.detailAddress, "tag" to address.tag, "defaultStatus" to address.defaultStatus)).unwrap()

    // 删除用户地址
    fun deleteMallAddress(id: Int): Flowable<Int> = service.deleteMallAddress(body("id" to id)).unwrap()

    // 获取商城订单详情(立即购买)
    fun getMallImmediateOrderUserInfo(productId: Int, productSkuId: Int?, quantity: Int, retailExpertId: String?,
                                      retailCode: String?): Flowable<MallOrderUserInfo> =
        service.getMallImmediateOrderUserInfo(body("productId" to productId, "productSkuId" to productSkuId, "quantity" to quantity,
            "retailExpertId" to retailExpertId, "retailCode" to retailCode)).unwrap()

    // 获取商城订单详情(确认页面)
    fun getMallOrderUserInfo(carIds: List<Int>): Flowable<MallOrderUserInfo> =
        service.getMallOrderUserInfo(body("cartIds" to carIds)).unwrap()

    // 确认自营订单: immediate orders the goods of the last "buy now" confirm page, else the cart lines
    fun createZLMallOrder(carIds: List<Int>, addressId: Int, couponCode: String?, productScore: Int, payType: Int,
                          groupRemarks: List<GroupRemark>, immediate: Boolean): Flowable<OrderMallZLResult> =
        service.createZLMallOrder(body("cartIds" to carIds, "addressId" to addressId, "couponCode" to couponCode,
            "productScore" to productScore, "payType" to payType, "groupRemarks" to groupRemarks, "immediate" to immediate)).unwrap()

    // 获取自营订单状态: the status of the order a trade pays
    fun getZLMallOrderStatus(outTradeNo: String?): Flowable<Int> =
        service.getZLMallOrderStatus(body("outTradeNo" to outTradeNo)).unwrap()

    // 零售自营支付
    fun mallOrderZLPrePay(groupOrderSn: String, payId: Int?, payType: Int, appPay: Boolean): Flowable<PayMallZLResult> =
        service.mallOrderZLPrePay(body("groupOrderSn" to groupOrderSn, "payId" to payId, "payType" to payType, "appPay" to appPay)).unwrap()

    // 根据订单号零售自营支付
    fun mallOrderByIdZLPrePay(orderId: Int, payType: Int): Flowable<PayMallZLResult> =
        service.mallOrderByIdZLPrePay(body("orderId" to orderId, "payType" to payType)).unwrap()

    // 获取售后申请信息
    fun getMallRejectedApplyInfo(orderId: Int): Flowable<MallOrderRejected> =
        service.getMallRejectedApplyInfo(body("orderId" to orderId)).unwrap()

    // 获取退款确认信息: each goods' count to apply for is its hadApplyCount
    fun getMallRejectedSubmitInfo(orderId: Int, applyType: Int, goods: List<MallRejectedGoods>): Flowable<MallOrderRejected> =
        service.getMallRejectedSubmitInfo(body("orderId" to orderId, "applyType" to applyType, "goods" to applyGoods(goods))).unwrap()

    // 获取退货原因
    fun getMallRejectedReason(): Flowable<MutableList<RejectedReason>> = service.getMallRejectedReason(body()).unwrap()

    // 上传退货凭证图片
    fun uploadMallRejectedProofPic(file: File, orderId: Int): Flowable<RejectProofResult> =
        service.uploadMallRejectedProofPic(MultipartUpload.newBuilder(file).addParam("orderId", orderId.toString()).build().multipartBody).unwrap()

    // 删除退货凭证图片
    fun deleteMallRejectedProofPic(url: String): Flowable<Boolean> = service.deleteMallRejectedProofPic(body("url" to url)).unwrap()

    // 提交退货申请
    fun submitMallRejectInfo(orderId: Int, applyType: Int, goods: List<MallRejectedGoods>, reason: String, description: String?,
                             proofPics: List<String>): Flowable<MallOrderRejected> =
        service.submitMallRejectInfo(body("orderId" to orderId, "applyType" to applyType, "goods" to applyGoods(goods),
            "reason" to reason, "description" to description, "proofPics" to proofPics)).unwrap()

    // 录入退货快递: deliveryCompany is the courier's "name|code"
    fun submitMallRejectDelivery(applyId: Int, deliveryCompany: String, deliverySn: String): Flowable<MallOrderRejected> =
        service.submitMallRejectDelivery(body("applyId" to applyId, "deliveryCompany" to deliveryCompany, "deliverySn" to deliverySn)).unwrap()

    /**
     * Reduces each goods line to a two-entry map with productId and count, taking count from
     * hadApplyCount. The quantity sent is therefore whatever the caller last set there, and no
     * other field of MallRejectedGoods is sent. getMallRejectedSubmitInfo and submitMallRejectInfo
     * both use it, so the server gets the same shape in both calls. The list order is kept and an
     * empty list gives an empty list. For example, productId 7 with hadApplyCount 2 becomes
     * {productId=7, count=2}.
     */
    private fun applyGoods(goods: List<MallRejectedGoods>) = goods.map { mapOf("productId" to it.productId, "count" to it.hadApplyCount) }

    // 收藏商家: collect false takes it out of the favourites
    fun updateFavoriteStore(commonCode: String?, collect: Boolean): Flowable<Boolean> =
        service.updateFavoriteStore(body("commonCode" to commonCode, "collectFlag" to collect)).unwrap()

    // 重新计算上网费用: with the codes of the coupons chosen
    fun reCalculateUserOnlineCostInfo(commonCode: String?, couponList: List<String>): Flowable<UserOnlineSimpleCostInfo> =
        service.reCalculateUserOnlineCostInfo(body("commonCode" to commonCode, "couponList" to couponList)).unwrap()

    /**
     * Passed as the page size by five calls: the message records, the reservation orders, the
     * member card records, the meal orders and the point details. Paging calls that take a size
     * from the caller, or send only a page index, don't use it. Being a const, it is inlined at
     * compile time, so declaring it after its users in the object causes no initialisation-order
     * problem.
     */
    private const val PAGE_SIZE = 20
}
