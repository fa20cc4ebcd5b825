/*
 * Holds the server addresses as string constants: one root address, a variant of it with an "/api"
 * segment, and full endpoint addresses for third-party delivery and partner-team calls, each made
 * by appending a path to one of the two roots.
 */
package com.evsatro.constant;

/**
 * 服务器接口地址常量
 */
public class UrlConstants {

    public static final String BASE_URL_WITHOUT_API = "https://www.merchant.example";
    /**
     * Endpoints built on BASE_URL get the extra "/api" segment and those on BASE_URL_WITHOUT_API
     * do not. All of these are compile-time constants, so callers inline them and must be
     * recompiled when a value changes.
     */
    public static final String BASE_URL = BASE_URL_WITHOUT_API + "/api";

    /*
     * 第三方配送相关
     */
    public static final String CALC = UrlConstants.BASE_URL_WITHOUT_API + "/merchant/calc/calc";
    //生成订单
    public static final String CREATE_ORDER = BASE_URL_WITHOUT_API + "/merchant/order/createOrder";
    public static final String CALC_TP_FEE = BASE_URL_WITHOUT_API + "/merchant/calc/calcTpFee";
    public static final String DEAL_TP_ORDER = BASE_URL_WITHOUT_API + "/merchant/order/dealTpOrder";
    public static final String GET_CALC_RULE = BASE_URL_WITHOUT_API + "/merchant/calc/getCalcRule";


    /*
     * 合作商家相关
     */
    //获取合作商家团队列表
    public static final String GET_MERCHANT_RELATE_TEAMS = BASE_URL + "/teamMerchant/getMerchantRelateTeams";

    //取消与团队的合作
    public static final String CANCEL_MERCHANT_RELATE_TEAM = BASE_URL + "/teamMerchant/cancelMerchantRelateTeam";

}
