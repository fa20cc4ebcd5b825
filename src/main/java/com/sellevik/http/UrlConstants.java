/*
 * Holds the absolute URLs of the merchant backend as public string constants, grouped by area:
 * verification, account, funds, orders and addresses, pricing, the Meituan token binding, and
 * cash-on-delivery focus orders. Most entries are built by appending a path to BASE_URL, while the
 * two verification URLs are written out in full against a separate www host. Request code passes
 * these strings straight to the HTTP client; for example, PushHelper.setTags fetches
 * GET_COURIER_TOPIC with the headers from CommonUtils.getHeader. Each constant is a compile-time
 * constant expression, so its value is copied into every class that reads it.
 */
package com.sellevik.http;

public class UrlConstants {
    /**
     * Every BASE_URL-derived constant below depends on this value. Because the concatenations are
     * constant expressions, a change here reaches callers only after they are recompiled.
     */
    public final static String BASE_URL = "https://api.merchant-delivery.example"; //基础地址

    /**
     * This URL and SEND_MESSAGE are full URLs on the www host rather than BASE_URL, so changing
     * BASE_URL does not move either endpoint.
     */
    public final static String GET_IMAGE_VERIFY = "https://www.merchant-delivery.example/Api/Verify/getImageVerify"; //获取图形验证码
    public final static String SEND_MESSAGE = "https://www.merchant-delivery.example/Api/Verify/sendMessage"; // 获取短信验证码
    public final static String UPDATE_ACCOUNT = BASE_URL + "/Api/Auth/updateAccount"; //修改手机号或者密码

    /**账户**/
    public final static String REGISTER = BASE_URL + "/merchant/merchant/register"; //注册
    public final static String LOGIN = BASE_URL + "/merchant/merchant/login"; // 登录
    public final static String UPDATE_MERCHANT = BASE_URL + "/Api/Merchant/updateMerchant"; // 更新商户信息
    /**
     * Path segments mix the '/merchant/', '/Api/', '/api/' and '/Merchant/' casings, and each
     * string is used exactly as written, so keep the casing when editing.
     */
    public final static String GET_TEAM_JOIN_APPEAL = BASE_URL + "/Merchant/Merchant/getTeamJoinAppeals"; //查看商户申诉信息

    public final static String GET_INFO = BASE_URL + "/merchant/merchant/getInfo"; // 获取当前商家详细信息
    public final static String MODIFY_PASSWORD = BASE_URL + "/merchant/merchant/modifyPassword"; //修改密码
    public final static String GET_MERCHANT_RELATE_TEAMS = BASE_URL + "/api/teamMerchant/getMerchantRelateTeams"; // 获取绑定的组织列表


    /** 费用 **/
    public final static String GET_BALANCE = BASE_URL + "/merchant/fund/getBalance"; //获取账户余额
    public final static String GET_LOGS = BASE_URL + "/merchant/fund/getLogs"; //获取资金流水
    public final static String GET_APP_PAY_URL = BASE_URL + "/merchant/fund/getAppPayUrl";//获取支付链接

    /**订单**/
    public final static String GET_ORDER = BASE_URL + "/merchant/order/getOrder"; //获取订单信息
    public final static String GET_ORDER_STAT = BASE_URL + "/merchant/stat/getOrderStat"; // 获取当前订单统计
    public final static String GET_RECEIPT_LOGS = BASE_URL + "/merchant/stat/getReceiptLogs"; // 获取回执记录

    public final static String DELETE_ADDRESS = BASE_URL + "/merchant/address/deleteAddress";
    public final static String SAVE_ADDRESS = BASE_URL + "/merchant/address/saveAddress"; //保存地址
    public final static String GET_AREA_INFO = BASE_URL + "/Api/Area/getAreaInfo"; //地址补充
    public final static String GET_ADDRESS_LIST = BASE_URL + "/merchant/address/getAddressList"; //获取地址列表
    public final static String GET_HISTORY_ADDRESS = BASE_URL + "/merchant/customer/getHistoryAddress"; //查询历史地址
    public final static String GET_HINT_BY_TEL = BASE_URL + "/merchant/customer/getHintByTel";


    /** 查询订单 **/
    public final static String GET_OVER_ORDERS = BASE_URL + "/merchant/order/getOverOrders"; //获取已完成订单列表
    public final static String GET_REPEAL_ORDERS = BASE_URL + "/merchant/order/getRepealOrders"; //获取已取消订单列表
    public final static String GET_WAIT_SEND_ORDERS = BASE_URL + "/merchant/order/getWaitSendOrders"; //获取未指派订单列表
    public final static String GET_SEND_ORDERS = BASE_URL + "/merchant/order/getSendOrders"; //获取指派订单列表
    /**
     * The constant name does not match the path: GET_GET_ORDERS points at getWaitGetOrders.
     */
    public final static String GET_GET_ORDERS = BASE_URL + "/merchant/order/getWaitGetOrders"; //获取配送中订单列表
    public final static String GET_WAIT_TAKE_ORDERS = BASE_URL + "/merchant/order/getWaitTakeOrders"; //获取待通知取货订单列表
    public final static String GET_HISTORY_ORDERS = BASE_URL + "/merchant/order/getHistoryOrders"; // 获取历史订单
    /**
     * Several paths end in a 2 (dealTpOrder2, getCalcRule2, createOrder2, calc2), but the constant
     * names omit it, so search by path when matching server routes.
     */
    public final static String DEAL_TP_ORDER = BASE_URL + "/merchant/order/dealTpOrder2"; // 订单处理
    public final static String REPEAL_ORDER = BASE_URL + "/merchant/order/repealOrder"; //取消订单
    public final static String BATCH_SEND_ORDERS = BASE_URL + "/merchant/order/batchSendOrders"; //批量发布订单
    public final static String BATCH_REPEAL_ORDERS = BASE_URL + "/merchant/order/batchRepealOrders"; //批量取消订单
    public final static String LIST_SEARCH_SENDING_ORDERS = BASE_URL + "/merchant/order/listSearchSendingOrders"; //查询配送订单
    public final static String CALC_TP_FEE = BASE_URL + "/merchant/calc/calcTpFee"; //计算三方价格
    public final static String GET_ORDER_LOG = BASE_URL + "/merchant/order/getOrderLog"; // 查询订单日志
    public final static String ADD_TIP = BASE_URL +"/merchant/order/addTip"; //加小费
    public final static String GET_AGENCY_ORDERS = BASE_URL + "/merchant/order/getAgencyOrders"; //获取代接单详情
    public final static String GET_AGENCY_STAT = BASE_URL + "/merchant/stat/getAgencyStat"; //获取代接单统计


    /**计价规则**/
    public final static String GET_CALC_RULE = BASE_URL + "/merchant/calc/getCalcRule2"; // 获取商家计价规则
    public final static String CREATE_ORDER = BASE_URL +"/merchant/order/createOrder2"; //创建订单
    public final static String CREATE_IMG_ORDER = BASE_URL +"/merchant/order/createImageOrder"; //创建照片订单
    public final static String PARSE_CUSTOMER_INFO = BASE_URL + "/merchant/order/parseCustomerInfo"; //解析地址信息
    public final static String CALC = BASE_URL +"/merchant/calc/calc2"; //计算价格
    public final static String RECOGNISE_IMGS = BASE_URL + "/merchant/order/recogniseImgs"; // 识别照片信息

    /***********  美团  ***********/
    public final static String GET_MERCHANT_MT_TOKEN = BASE_URL + "/merchant/merchant/getMerchantMtToken"; // 获取对应token
    public final static String UPDATE_MERCHANT_MT_TOKEN = BASE_URL + "/merchant/merchant/updateMerchantMtToken"; // 更新对应token
    public final static String CANCEL_MERCHANT_MT_TOKEN = BASE_URL + "/merchant/merchant/cancelMerchantMtToken"; // 取消绑定
    public final static String MULTI_SYNC_ORDER = BASE_URL + "/merchant/meituanOrder/multiSyncOrder"; //批量同步美团订单

    /***** 代收货款 *****/
    /*加盟商获取订单列表*/
    public final static String GET_CENTER_ORDER_LIST = BASE_URL + "/merchant/merchantFocus/getOrderList";
    /**
     * The list URL above uses /merchant/merchantFocus/, while this detail URL uses
     * /api/focusOrder/, so the two sit under different path trees.
     */
    public final static String GET_CENTER_ORDER_INFO = BASE_URL + "/api/focusOrder/getOrderInfo"; //获取代收货款订单详情
    public final static String CANCEL_MERCHANT_RELATE_TEAM = BASE_URL + "/api/teamMerchant/cancelMerchantRelateTeam"; // 解绑组织
    public final static String GET_COURIER_TAG = BASE_URL + "/merchant/courier/getCourierTag"; // 获取骑手标签
    /**
     * The name says courier, but the path is /Api/Subscribe/getMerchantTopic. PushHelper.setTags
     * reads the JSON data array returned here as the push tag list.
     */
    public final static String GET_COURIER_TOPIC = BASE_URL + "/Api/Subscribe/getMerchantTopic"; // 获取推送标签
}
