/*
 * Sends a like or unlike for one commodity to the server on a background thread and reports the
 * outcome through LikeCallback. The callback runs on the thread that called likeUpdate, through a
 * Handler bound to that thread's Looper. It receives true only when the parsed reply's ReturnID is
 * "1000".
 */
package com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zallaria.jsonbean.Result4Base;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLikeUpdate {
    /**
     * A cached pool creates a thread when none is idle, so simultaneous requests each get their
     * own thread.
     */
    private ExecutorService _exeService = Executors.newCachedThreadPool();

    public AsyncLikeUpdate() {

    }

    /**
     * likeAction is sent as is in gAction, and the account comes from PreferencesUtil.
     */
    public void likeUpdate(final Context context, final int gCommodityID, final int likeAction, final LikeCallback callBack) {
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callBack.likeUpdate((Boolean) message.obj, gCommodityID);
            }
        };

        _exeService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "gog.commodityLikedUpdate");

                params.put("gAction", likeAction+"");
                params.put("gogID", new PreferencesUtil(context).getAccount());
                params.put("gCommodityID", ""+gCommodityID);

                HttpUtils httpUtils = new HttpUtils();
                // A synchronous POST, so it must stay off the main thread. That is why it runs
                // inside the executor.
                String result = httpUtils.syncConnect("http://api.service.example/app/api.asp", params, HttpUtils.HttpMethod.POST);
                JsonUtil jsonUtil = new JsonUtil();
                Result4Base base = jsonUtil.Gson4ResultBase(result);
                Message message;

                // A null parse result or any other code, such as "1001", sends false.
                if ((base != null) && base.getReturnID().equals("1000")) {
                    message = handler.obtainMessage(0, true);
                    handler.sendMessage(message);
                } else {
                    message = handler.obtainMessage(0, false);
                    handler.sendMessage(message);
                }

            }
        });
    }

    public interface LikeCallback {
        public void likeUpdate(boolean liked, int productId);
    }
}
