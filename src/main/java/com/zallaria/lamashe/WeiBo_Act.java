/*
 * Runs the Weibo OAuth sign-in inside a WebView, then either logs the user into an app account or
 * binds the Weibo account to the account already stored. onCreate loads the authorize URL. When
 * the WebView reaches a URL starting with Weibo.URL_CALLBACK, a worker on _exeService reads the
 * token, fetches the Weibo user and calls bindSina if the launching intent has isBind set, or
 * accessSina and afterLogin if not. Failures and bind results reach the UI thread through
 * _viewHandler as msg.arg1 codes, while login success starts the next activity and finishes
 * straight from the worker. The dialogs are shared by the page callbacks, the workers, the handler
 * and onPause.
 */
package com.zallaria.lamashe;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zallaria.jsonbean.Result4ImgMD5;
import com.zallaria.jsonbean.Result4SinaLogin;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.weibo.net.AccessToken;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboAPI;
import com.weibo.net.object.WeiboUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiBo_Act extends BaseTitleBarActivity {
    /**
     * A cached pool creates threads as needed, so every callback hit gets its own worker running
     * the network calls off the UI thread.
     */
    private ExecutorService _exeService = Executors.newCachedThreadPool();
    /**
     * Assigned in onCreate; accessSina and bindSina read and write stored account data through it,
     * so they must only run after onCreate.
     */
    private PreferencesUtil pUtil = null;
    /**
     * dialog_1 tracks page loading and is created in onCreate; dialog_2 covers the token exchange
     * and is created lazily when the callback URL appears. Either may be null after onPause, so
     * every use checks first.
     */
    private Dialog dialog_1, dialog_2;
    private WebView webView;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * workers can show toasts and reload webView through it. The codes are -2 (bind refused), -1
     * (authorization, profile or login failure) and 2 (bind succeeded); any other arg1 is ignored.
     */
    private Handler _viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Sent only when bindSina returns false. Reloading the authorize URL lets the user
                // sign in with a different Weibo account without leaving the screen.
                case -2:
                    if (dialog_1 != null) {
                        dialog_1.dismiss();
                    }
                    if (dialog_2 != null) {
                        dialog_2.dismiss();
                    }
                    DialogUtil
                            .mToast(
                                    WeiBo_Act.this,
                                    "绑定失败，每个帐号只能绑定一个微博！",
                                    Toast.LENGTH_SHORT);
                    String url_rt = Weibo.getInstance().getAuth_Url(
                            WeiBo_Act.this);
                    webView.loadUrl(url_rt);
                    break;
                // Sent for an error in the callback URL, an exception while fetching or posting,
                // or a null or unmatched result from accessSina. The page stays as it is.
                case -1:
                    if (dialog_1 != null) {
                        dialog_1.dismiss();
                    }
                    if (dialog_2 != null) {
                        dialog_2.dismiss();
                    }
                    DialogUtil.mToast(WeiBo_Act.this, "连接微博失败，请重试！",
                            Toast.LENGTH_SHORT);
                    break;
                // Only dialog_2 is dismissed here; the worker calls finish right after sending
                // this message, so the toast appears as the activity closes.
                case 2:
                    if (dialog_2 != null) {
                        dialog_2.dismiss();
                    }
                    DialogUtil.mToast(WeiBo_Act.this, "新浪微博绑定成功！",
                            Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dismissing and nulling both dialogs keeps their windows from outliving the paused activity.
     * Afterwards the null checks make onProgressChanged and the handler skip them, and a later
     * callback creates a fresh dialog_2.
     */
    @Override
    protected void onPause() {
        if (dialog_1 != null) {
            dialog_1.dismiss();
            dialog_1 = null;
        }
        if (dialog_2 != null) {
            dialog_2.dismiss();
            dialog_2 = null;
        }
        super.onPause();
    }

    /**
     * Posts the Weibo profile synchronously, so it must run on a worker. gSex is 1 only when the
     * gender is exactly "m", so any other value, including "f", sends 0. A null gender throws, and
     * the caller turns that into a -1 message. Return codes "1000", "1001" and "1002" each reset
     * the stored user, save the Weibo name, the account ID from getGogID and the access token, and
     * return the result. Any other code, or an unparsable reply, returns null and leaves
     * preferences untouched. The caller inspects the code again to choose the next screen.
     */
    private Result4SinaLogin accessSina(final WeiboUser user,
                                        final String accessToken) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("service",
                "http://v1.0.android.mobile.service-a.example");
        params.put("sinaID", String.valueOf(user.getId()));
        params.put("nick", user.getName());
        if (user.getGender().equals("m")) {
            params.put("gSex", String.valueOf(1));
        } else {
            params.put("gSex", String.valueOf(0));
        }
        params.put("gHeadImg", user.getAvatar_large());
        // obody carries the whole user object serialized by Gson, alongside the picked-out fields
        // above.
        params.put("obody", new Gson().toJson(user));

        String result = new HttpUtils()
                .syncConnect(
                        "https://apinet.service-b.example/Account/SinaRegister",
                        params, HttpUtils.HttpMethod.POST);

        Result4SinaLogin r4SinaLogin = new JsonUtil().Gson4Result4SinaLogin(result);
        if (r4SinaLogin != null
                && (r4SinaLogin.getReturnID().equals("1000") || r4SinaLogin
                .getReturnID().equals("1001"))) {
            // CancleUser runs before the setters, so the new name, account and token are written
            // after whatever it clears.
            pUtil.CancleUser();
            pUtil.setWeiboName(user.getName());
            pUtil.setAccount(r4SinaLogin.getGogID());
            pUtil.setAccessToken(accessToken);
            return r4SinaLogin;
        } else if (r4SinaLogin != null
                && r4SinaLogin.getReturnID().equals("1002")) {
            pUtil.CancleUser();
            pUtil.setWeiboName(user.getName());
            pUtil.setAccount(r4SinaLogin.getGogID());
            pUtil.setAccessToken(accessToken);
            return r4SinaLogin;
        }
        return null;
    }

    /** 登录后进入主界面;刚为这个微博用户建的帐号先完善资料,由InfoComplet_Act进入主界面 */
    private Intent afterLogin(Result4SinaLogin r4SinaLogin) {
        // Only reached for codes 1000 and 1001. The 1002 branch in the callback worker builds its
        // own MainTabAct intent and never checks the password.
        if (!ToolBox.isNull(r4SinaLogin.getPlainPassword())) {
            return new Intent(WeiBo_Act.this, InfoComplet_Act.class)
                    .putExtra("gogId", r4SinaLogin.getGogID())
                    .putExtra("passWord", r4SinaLogin.getPlainPassword());
        }
        Intent intent = new Intent(
                WeiBo_Act.this,
                MainTabAct.class);
        intent.putExtra("welcome", true);
        return intent;
    }

    /**
     * Sends the profile with the account ID already stored in pUtil, so an account must be stored
     * before binding. province and City are joined with "", so a null value is sent as the text
     * "null". Success means the reply contains "1000" anywhere; for example, a body with "1000"
     * inside a longer field also counts. Only on success are the Weibo name and token saved, and
     * the stored account ID is never changed here.
     */
    private boolean bindSina(final WeiboUser user, final String accessToken)
            throws FileNotFoundException, IOException {
        Map map = new HashMap();
        map.put("method", "gog.userBindSina");
        map.put("gogID", pUtil.getAccount());
        map.put("sinaID", user.getId() + "");
        map.put("gFirstName", user.getName());
        if (user.getGender().equals("m")) {
            map.put("gSex", String.valueOf(1));
        } else {
            map.put("gSex", String.valueOf(0));
        }
        map.put("province", user.getProvince() + "");
        map.put("City", user.getCity() + "");
        map.put("gIntroduction", user.getDescription());

        // The same cache file name is used on each bind, so each download overwrites the previous
        // avatar.
        String imagePath = FileUtils.getCachePath() + "headImg.jpg";
        // The avatar step is best effort. A failed download, upload or parse, including a null
        // parse result throwing, is caught and logged, and the bind goes on without gHeadImg.
        try {
            if (new HttpUtils().downloadFile(user.getAvatar_large(), imagePath)) {
                Map<String, File> files = new HashMap<String, File>();
                files.put("FileUpload1", new File(imagePath));

                // The image is sent under the field name FileUpload1 with no other form values.
                // The reply is parsed only to get the stored image reference.
                String imgMD5 = new HttpUtils()
                        .post(
                                "http://wp7.service-c.example/api_wap?method=gog.SinagHeadImg",
                                new HashMap(), files);
                Result4ImgMD5 r4ImgMD5 = new JsonUtil()
                        .Gson4Result4ImgMD5(imgMD5);
                if (!ToolBox.isNull(r4ImgMD5.getgHeadImg())) {
                    map.put("gHeadImg", r4ImgMD5.getgHeadImg());
                }
            }
        } catch (Exception e) {
            ToolBox.Log("tag", "e:." + e.toString());
            ToolBox.Log("tag", "获取微博头像失败.");
        }

        map.put("gWeibo", user.getId() + "");
        if (user.isVerified()) {
            map.put("isSinaVip", "1");
        } else {
            map.put("isSinaVip", "0");
        }

        // gWeb is added only when the profile has a URL. A missing key is sent rather than an
        // empty value.
        if (user.getUrl() != null) {
            map.put("gWeb", user.getUrl());
        }

        String bindResult = new HttpUtils().syncConnect(
                "http://api.service-b.example/app/app.asp", map, HttpUtils.HttpMethod.POST);
        // A null reply, for example from a network failure inside syncConnect, counts as failure
        // and leads to the -2 message.
        if (bindResult != null && bindResult.contains("1000")) {
            pUtil.setWeiboName(user.getName());
            pUtil.setAccessToken(accessToken);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById and the title-bar setup. pUtil is created
        // before the WebView clients that call accessSina and bindSina.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_act);

        super.initBaseTileBarView();
        webView = (WebView) this.findViewById(R.id.weibo_webview);
        initTitleBar();
        pUtil = new PreferencesUtil(this);

        final WebChromeClient webChromeClient = new WebChromeClient() {
            public void onCloseWindow(WebView window) {
                WeiBo_Act.this.finish();
                super.onCloseWindow(window);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the dialog is dismissed but kept. When a later load reports less than
                // 100, a dismissed dialog_1 is replaced by a new one. For example, after the -2
                // reload, progress 10 shows a fresh dialog. If onPause has nulled it, no dialog is
                // shown.
                if (newProgress == 100 && dialog_1 != null) {
                    dialog_1.dismiss();
                } else if (dialog_1 != null) {
                    if (!dialog_1.isShowing()) {
                        dialog_1 = DialogUtil
                                .loadingDialog(WeiBo_Act.this,
                                        "正在连接新浪微博，请稍候...");
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only an exact match skips the base call. An authorize URL with a query string,
                // such as ".../authorize?client_id=x", is not equal and goes to super.
                if (url.equals("https://api.weibo.com/oauth2/authorize")) {

                } else {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url,
                                      Bitmap favicon) {
                // The token exchange is started from here and also from shouldOverrideUrlLoading,
                // with the same worker body in both.
                if (url.startsWith(Weibo.URL_CALLBACK)) {
                    // An existing dialog_2 is reused, so a second callback hit does not stack
                    // another dialog.
                    if (dialog_2 == null) {
                        dialog_2 = DialogUtil
                                .loadingDialog(WeiBo_Act.this,
                                        "正在连接新浪微博，请稍候...");
                    }
                    // access token async
                    _exeService.execute(new Runnable() {
                        public void run() {
                            Bundle values = Utility.parseUrl(url);

                            String error = values.getString("error");
                            String error_code = values.getString("error_code");

                            String access_token = "";
                            String uid = "";
                            // Either error field in the callback URL ends the worker with a -1
                            // message. Otherwise the token and its expiry are installed on the
                            // shared Weibo instance before the profile request below.
                            if (error == null && error_code == null) {
                                access_token = values.getString("access_token");
                                uid = values.getString("uid");
                                String expires_in = values
                                        .getString("expires_in");
                                AccessToken token = new AccessToken(
                                        access_token,
                                        Weibo.APP_SECRET);
                                token.setExpiresIn(expires_in);
                                Weibo.getInstance().setAccessToken(token);
                            } else {
                                Message msg = _viewHandler.obtainMessage();
                                msg.arg1 = -1;
                                msg.sendToTarget();
                                return;
                            }
                            try {
                                WeiboUser user = WeiboAPI.Show(WeiBo_Act.this,
                                        uid);
                                // With no isBind extra the default is false, so this screen logs
                                // in unless the launcher asks it to bind.
                                if (getIntent().getBooleanExtra("isBind", false)) {
                                    if (bindSina(user, access_token)) {

                                        Message msg = _viewHandler
                                                .obtainMessage();
                                        msg.arg1 = 2;
                                        msg.sendToTarget();

                                        // finish follows the success message without waiting for
                                        // it to be handled.
                                        finish();
                                    } else {
                                        Message msg = _viewHandler
                                                .obtainMessage();
                                        msg.arg1 = -2;
                                        msg.sendToTarget();
                                    }
                                } else {
                                    Result4SinaLogin r4SinaLogin = accessSina(
                                            user, access_token);
                                    if (r4SinaLogin != null
                                            && (r4SinaLogin.getReturnID()
                                            .equals("1000") || r4SinaLogin
                                            .getReturnID().equals(
                                                    "1001"))) {
                                        startActivity(afterLogin(r4SinaLogin));
                                        finish();
                                    } else if (r4SinaLogin != null
                                            && r4SinaLogin.getReturnID().equals(
                                            "1002")) {
                                        // Code 1002 goes straight to the main tabs with the
                                        // welcome flag and skips the InfoComplet_Act check in
                                        // afterLogin.
                                        Intent intent = new Intent(
                                                WeiBo_Act.this,
                                                MainTabAct.class);
                                        intent.putExtra("welcome", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Message msg = _viewHandler
                                                .obtainMessage();
                                        msg.arg1 = -1;
                                        msg.sendToTarget();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from the profile fetch, bind or login, including a
                                // null field in the profile, ends in the -1 toast.
                                ToolBox.Log("Weibo", "weibo:" + e.toString());
                                e.printStackTrace();
                                Message msg = _viewHandler.obtainMessage();
                                msg.arg1 = -1;
                                msg.sendToTarget();
                            }
                        }
                    });
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load, so a page with a certificate error is
                // never shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    final String url) {
                // the callback URL carries the access token, so only its prefix is logged
                ToolBox.Log("TAG-shouldOverrideUrlLoading",
                        url.startsWith(Weibo.URL_CALLBACK) ? Weibo.URL_CALLBACK : url);
                // This path starts the same worker as onPageStarted, with the same result codes.
                if (url.startsWith(Weibo.URL_CALLBACK)) {
                    if (dialog_2 == null) {
                        dialog_2 = DialogUtil
                                .loadingDialog(WeiBo_Act.this,
                                        "正在连接新浪微博，请稍候...");
                    }
                    // access token async
                    _exeService.execute(new Runnable() {
                        public void run() {
                            Bundle values = Utility.parseUrl(url);

                            String error = values.getString("error");
                            String error_code = values.getString("error_code");

                            String access_token = "";
                            String uid = "";
                            if (error == null && error_code == null) {
                                access_token = values.getString("access_token");
                                uid = values.getString("uid");
                                String expires_in = values
                                        .getString("expires_in");
                                AccessToken token = new AccessToken(
                                        access_token,
                                        Weibo.APP_SECRET);
                                token.setExpiresIn(expires_in);
                                Weibo.getInstance().setAccessToken(token);
                            } else {
                                Message msg = _viewHandler.obtainMessage();
                                msg.arg1 = -1;
                                msg.sendToTarget();
                                return;
                            }
                            try {
                                WeiboUser user = WeiboAPI.Show(WeiBo_Act.this,
                                        uid);
                                if (getIntent().getBooleanExtra("isBind", false)) {
                                    if (bindSina(user, access_token)) {

                                        Message msg = _viewHandler
                                                .obtainMessage();
                                        msg.arg1 = 2;
                                        msg.sendToTarget();

                                        finish();
                                    } else {
                                        Message msg = _viewHandler
                                                .obtainMessage();
                                        msg.arg1 = -2;
                                        msg.sendToTarget();
                                    }
                                } else {
                                    Result4SinaLogin r4SinaLogin = accessSina(
                                            user, access_token);
                                    if (r4SinaLogin != null
                                            && (r4SinaLogin.getReturnID()
                                            .equals("1000") || r4SinaLogin
                                            .getReturnID().equals(
                                                    "1001"))) {
                                        startActivity(afterLogin(r4SinaLogin));
                                        finish();
                                    } else if (r4SinaLogin != null
                                            && r4SinaLogin.getReturnID().equals(
                                            "1002")) {
                                        Intent intent = new Intent(
                                                WeiBo_Act.this,
                                                MainTabAct.class);
                                        intent.putExtra("welcome", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Message msg = _viewHandler
                                                .obtainMessage();
                                        msg.arg1 = -1;
                                        msg.sendToTarget();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = _viewHandler.obtainMessage();
                                msg.arg1 = -1;
                                msg.sendToTarget();
                            }
                        }
                    });
                }
                // Returning true for the callback URL keeps the WebView from loading it. All other
                // URLs load normally.
                return url.startsWith(Weibo.URL_CALLBACK);
            }
        });

        final WebSettings webSettings = webView.getSettings();
        // File access is turned off and JavaScript is turned on for the pages loaded in this
        // WebView.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Created before loadUrl so onProgressChanged has a non-null dialog to dismiss or replace
        // while the first page loads.
        dialog_1 = DialogUtil
                .loadingDialog(WeiBo_Act.this,
                        "正在连接新浪微博，请稍候...");

        String url = Weibo.getInstance().getAuth_Url(WeiBo_Act.this);
        webView.loadUrl(url);
    }

    private void initTitleBar() {
        super.setTitleInfo(R.string.titleBar_info_weibo);
        super.setLBtnBack();
    }
}
