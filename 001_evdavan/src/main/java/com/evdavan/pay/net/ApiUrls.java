package com.evdavan.pay.net;

/**
 * 充值接口地址
 */
public final class ApiUrls {

    // 站点地址
    protected static String baseUrl = System.getProperty("evdavan.payBaseUrl", "http://user.paysdk.example");
    // 支付记录
    protected static final String payRecordUrl = baseUrl + "/m/newApi/myOrderByPage";
    // 获取充值链接
    protected static final String chargeUrl = baseUrl + "/m/newCharge/v1";
    // 按订单号充值
    protected static final String chargeV2Url = baseUrl + "/m/newCharge/v2";
    // 平台充值地址
    protected static final String coinChargeUrl = baseUrl + "/m/newCharge/coin/v1";
    // 用户账单信息
    protected static final String billInfoUrl = baseUrl + "/m/newApi/getUserBillInfo";
}
