/*
 * Passes an order to the Unicom SMS PaymentActivity and reports the outcome to PaySdk. onCreate
 * reads the Unicom parameters and order details from PaySdk, puts them in a Bundle and starts the
 * payment screen with request code 1000. onActivityResult maps the reply to resultCode 2 for
 * success or 3 for failure or cancel, then finishes, and onDestroy passes resultCode to
 * PaySdk.onPayResult. Without parameters the activity shows a toast and finishes at once with 3.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.evdavan.pay.PaySdk;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.sdk.util.ToastUtil;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

public class UnicomPayActivity extends Activity {
    private Context activityContext = this;

    private UnicomPayParams payParams;

    public String extraInfo = "";
    public String playerName = "<游戏提供商填写>";

    private int hasError = 0;

    /**
     * Stays 0 if the activity is destroyed before any result arrives, and that 0 is what gets
     * reported.
     */
    private int resultCode = 0;

    public static void startUnicomPay(Context context, long orderId) {
        Intent intent = new Intent(context, UnicomPayActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel counts as failure whatever the request code. Otherwise only request 1000 is read:
        // an extra "result" of 0 means success, and a missing extra defaults to 1, which is
        // treated as failure.
        if (resultCode == RESULT_CANCELED) {
            this.resultCode = 3;
            finish();
        } else {
            if (requestCode == 1000) {
                if (data.getIntExtra("result",  1) == 0) {
                    ToastUtil.show(this.activityContext, "购买成功");
                    this.resultCode = 2;
                } else {
                    String errorstr = data.getStringExtra("errorstr");
                    this.hasError = 1;
                    ToastUtil.show(this.activityContext, errorstr);
                    this.resultCode = 3;
                }
            }
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Defaults to 0 when the starter passed no order ID.
        long orderId = getIntent().getLongExtra("order_id", 0);

        this.payParams = PaySdk.getInstance().getUnicomPayParams();
        if (PaySdk.getInstance().getUnicomPayParams() != null) {
            Intent intent = new Intent(this.activityContext, PaymentActivity.class);

            Bundle bundle = new Bundle();
            bundle.putCharSequence("softcode", this.payParams.getSoftCode());
            bundle.putCharSequence("keys", this.payParams.getKeys());
            bundle.putCharSequence("company", this.payParams.getCompany());

            boolean isHorizontal;
            // Orientations 1 and 2 force a horizontal payment UI and 3 and 4 force a vertical one;
            // any other value follows the current screen configuration.
            switch (PaySdk.getInstance().getOrientation()) {
                case 1:
                    isHorizontal = true;
                    break;
                case 2:
                    isHorizontal = true;
                    break;
                case 3:
                    isHorizontal = false;
                    break;
                case 4:
                    isHorizontal = false;
                    break;
                default:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        isHorizontal = true;
                    } else {
                        isHorizontal = false;
                    }
                    break;
            }
            bundle.putBoolean("ui_horizontal", isHorizontal);
            //  规格中的字段
            bundle.putCharSequence("customer", "" + PaySdk.getInstance().getAccount()); //用户的帐号名称
            bundle.putCharSequence("orderno", String.valueOf(orderId)); //交易订单号
            bundle.putCharSequence("softgood", PaySdk.getInstance().getProductDesc());//购买的商品名称
            bundle.putCharSequence("money", "" + PaySdk.getInstance().getAmount()); //商品价格
            bundle.putCharSequence("gamename", this.payParams.getGameName());//游戏名称
            bundle.putCharSequence("softserver", "" + PaySdk.getInstance().getServerId()); //服务器 Id
            //非规格中的字段
            bundle.putCharSequence("playername", this.playerName); //游戏中的角色名
            intent.putExtras(bundle);

            startActivityForResult(intent, 1000);
        } else {
            resultCode = 3;
            ToastUtil.show(this.activityContext, "联通支付参数传递错误！");
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Reports on every destroy, including the error path, where resultCode was already set to
        // 3.
        PaySdk.getInstance().onPayResult(this.resultCode);
    }
}
