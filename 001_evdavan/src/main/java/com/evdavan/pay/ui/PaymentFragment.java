/*
 * Shows a payment or recharge web page in a WebView and records how it ended. initData picks the
 * title and URL from payType: 2 gets a signed coin-recharge URL from PayApi and 1 takes the order
 * forward URL from the arguments. createContentView then loads that URL. The page reports back
 * through the "pay" JavaScript object, which can start the Alipay plugin, report an invalid token
 * or report the page's state; plugin results return on handler as message 1000. payResult decides
 * whether leaving asks for confirmation, and for payType 1 it is passed to PaySdk.onPayResult in
 * onDestroy.
 */
package com.evdavan.pay.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.pay.PaySdk;
import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.pay.net.PayApi;
import com.evdavan.pay.net.ResponseParser;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class PaymentFragment extends BaseFragment implements ResizeLayout.OnResizeListener {
    private WebView webView;
    private int payType = 1;
    private String title;
    private String payUrl;
    /**
     * Holds 0 until something is known; 2 is set on success and 3 when the return page reports a
     * non-zero code.
     */
    private int payResult = 0;

    private ProgressDialog progressDialog;

    private MobileSecurePayer securePayer = new MobileSecurePayer();
    /**
     * Built with no Looper argument, so it runs on the thread that created the fragment. Messages
     * 0 and 1 call the base title-bar setup with true or false, and 1000 carries the plugin's
     * result string.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    PaymentFragment.super.initTitleBar(false);
                    break;
                case 0:
                    PaymentFragment.super.initTitleBar(true);
                    break;
                case 1000:
                    LogUtil2.d("PaymentFragment", message.obj.toString());

                    // 处理结果
                    AlipayPluginResult result = ResponseParser.parseAlipayResult(message.obj.toString());
                    if (result != null) {
                        if (result.isPluginPaySuccess()) {
                            ToastUtil.show(PaymentFragment.this.context, "付款成功");

                            // A recharge closes as soon as payment succeeds. The order flow steps
                            // back in the WebView, with its cache cleared, when it can, and leaves
                            // payResult for the page to set; if there is nowhere to go back to, it
                            // records success and closes.
                            if (PaymentFragment.this.payType == 2) {
                                PaymentFragment.this.finishPage();
                            } else {
                                if (PaymentFragment.this.webView.canGoBack()) {
                                    PaymentFragment.this.webView.clearCache(true);
                                    PaymentFragment.this.webView.goBack();
                                } else {
                                    PaymentFragment.this.payResult = 2;
                                    PaymentFragment.this.finishPage();
                                }
                            }
                        } else if (!TextUtils.isEmpty(result.getMsg())) {
                            ToastUtil.show(PaymentFragment.this.context, result.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected final void initTitleBar(boolean goHome) {
        // The base title bar is always set up with true, whatever goHome is, and its return button
        // goes through confirmExit.
        super.initTitleBar(true);
        this.titleBar.setTitle(this.title);

        this.titleBar.setReturnTextViewText("返回游戏");
        this.titleBar.setReturnTextViewDrawable(0);

        this.titleBar.setReturnListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PaymentFragment.this.confirmExit();
            }
        });
    }

    @Override
    protected final void initData() {
        if (getArguments() != null) {
            payType = getArguments().getInt("payType");

            // The SDK is marked as paying whenever arguments exist, before payType is checked.
            PaySdk.getInstance().setPaying(true);

            switch (payType) {
                case 2:
                    PaySdk.getInstance().setRecharge(true);
                    title = "充值";

                    // callType is 2 when the network is down and 1 when it is connected. Any
                    // payType other than 1 or 2 leaves payUrl null.
                    int callType = (!NetworkStatus.getInstance(context).isConnected()) ? 2 : 1;
                    payUrl = new PayApi(context).buildCoinChargeUrl(PaySdk.getInstance().getUserSession(), callType);
                    break;
                case 1:
                    title = "支付";
                    payUrl = getArguments().getString("order_forward_url");
                    break;
            }
        }
    }

    @Override
    protected final View createContentView() {

        this.resizeLayout.setOnResizeListener(this);
        View containerView = getActivity().getLayoutInflater().inflate(
                getResId("pay_webview", "layout"), null);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在打开网页");
        progressDialog.setCanceledOnTouchOutside(false);

        webView = (WebView) containerView.findViewById(getResId("lib_pay_webview", "id"));

        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "pay" must match window.pay in the script that onPageFinished injects.
        webView.addJavascriptInterface(new ObjectForJS(), "pay");
        webView.loadUrl(payUrl);
        return containerView;
    }

    @Override
    public final void handleBack() {
        // Back walks the WebView history first, and asks to leave only when the first page is
        // reached.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            confirmExit();
        }
    }

    private void confirmExit() {
        // Without a recorded success the user must confirm leaving; after success the page closes
        // straight away.
        if (payResult != 2) {
            showExitDialog(title + "还未完成，确定要返回游戏？");
        } else {
            finishPage();
        }
    }

    private class ObjectForJS {
        @JavascriptInterface
        public void callAlipayPlugin(final String orderInfo) {
            LogUtil2.e("PaymentFragment", "callAlipayPlugin : " + orderInfo);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    securePayer.pay(orderInfo, PaymentFragment.this.handler,
                            1000, getActivity());
                }
            });
        }

        @JavascriptInterface
        public void callbackOnTokenInvalid() {
            LogUtil2.e("PaymentFragment", "callbackOnTokenInvalid");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    PaySdk.getInstance().onTokenInvalid();
                }
            });
        }

        @JavascriptInterface
        public void readEvdavanPayState(String payState) {
            LogUtil2.e("PaymentFragment", "readEvdavanPayState : " + payState);
            // The page signals success by giving its first section element the class "notice
            // success".
            if ("notice success".equals(payState)) {
                payResult = 2;
            }
        }
    }

    private final class WebViewClientImpl extends BaseWebViewClient {
        @Override
        public final boolean handleUrl(WebView webView, String url) {
            // 充值完成，关闭页面
            if (url.contains("/m/charge/ret")) {
                int resultCode = -1;

                try {
                    String urlDecode = URLDecoder.decode(url);

                    String[] arrayOfString = urlDecode.substring(urlDecode.indexOf("?") + 1).split("\\&");

                    if (arrayOfString != null && arrayOfString.length > 0) {
                        int len = arrayOfString.length;

                        for (int j = 0; j < len; j++) {
                            String str = arrayOfString[j];
                            if (str.contains("code=")) {
                                resultCode = Integer.parseInt(str.substring(str.indexOf("=") + 1));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = -1;
                }

                // Only the order flow records the outcome here; a recharge closes with payResult
                // unchanged.
                if (payType == 1) {
                    if (resultCode == 0) {
                        payResult = 2;
                    } else {
                        payResult = 3;
                    }
                }

                webView.stopLoading();
                // -1 is Activity.RESULT_OK, so the host activity reports success to its caller
                // whatever the code was.
                getActivity().setResult(-1);
                finishPage();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // After each page load, the script reads the class of the page's first section element
            // and sends it to readEvdavanPayState.
            webView.loadUrl("javascript:window.pay.readEvdavanPayState(document.getElementsByTagName('section')[0].getAttribute('class'));");
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // 不记录查询参数，其中含有令牌
            int queryStart = url == null ? -1 : url.indexOf('?');
            LogUtil2.d("PaymentFragment", queryStart == -1 ? url : url.substring(0, queryStart));
            if ((progressDialog != null) && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load rather than continuing it.
            handler.cancel();
        }
    }

    private final class WebChromeClientImpl extends WebChromeClient {
        @Override
        public final boolean onJsAlert(WebView webView, String url, final String message,
                final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.create().show();
            // The alert is confirmed immediately, so the page's script does not wait for the
            // dialog to be dismissed.
            result.confirm();

            return true;
        }

        @Override
        public final boolean onJsConfirm(WebView webView, String url, final String message,
                final JsResult result) {
            // confirm() waits for a button: OK confirms and Cancel cancels the JavaScript prompt.
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).create().show();
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.d("PaymentFragment", "onDestroy");
        // The WebView is destroyed first; the progress dialog is dismissed only if it is still
        // showing.
        webView.destroy();
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Only the order flow reports its payResult to PaySdk; a recharge reports nothing here.
        if (payType == 1) {
            PaySdk.getInstance().onPayResult(payResult);
        }
    }

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {

    }

}
