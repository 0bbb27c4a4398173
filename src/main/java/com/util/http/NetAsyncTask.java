/*
 * Runs one HTTP request on a background thread and gives the response text to a NetRequestListener
 * on the UI thread. onPreExecute shows an optional loading dialog and cancels the task when there
 * is no connectivity. doInBackground posts values and files through HttpUtils when files are
 * given, and otherwise calls HttpConnectionUtil.connectUrl. onPostExecute or onCancelled then
 * closes the dialog and calls the listener.
 */
package com.util.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallaria.lamashe.R;
import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil.HttpMethod;

import java.io.File;
import java.util.Map;

/**
 * 访问服务器数据
 */
public class NetAsyncTask extends AsyncTask<String, Void, String> {
    private Context context;
    private String url;
    private Map<String, String> values;
    private Map<String, File> files;
    private HttpMethod method;
    private NetRequestListener listener;
    private String loadingStr;
    private Dialog loadingDialog;

    public NetAsyncTask() {
        super();
    }

    public interface NetRequestListener {

        public void onComplete(String result);

        public void onError(String msg);
    }


    public NetAsyncTask(Context context, String url,
                        Map<String, String> values, HttpMethod method,
                        NetRequestListener listener, String loadingStr) {
        super();
        this.context = context;
        this.url = url;
        this.values = values;
        this.method = method;
        this.listener = listener;
        this.loadingStr = loadingStr;

    }


    /**
     * method stays null here, so give this task at least one file: with none, doInBackground
     * reaches getRequest, which calls equals on the method.
     */
    public NetAsyncTask(Context context, String url,
                        Map<String, String> values, Map<String, File> files, NetRequestListener listener, String loadingStr) {
        super();
        this.context = context;
        this.url = url;
        this.values = values;
        this.files = files;
        this.listener = listener;
        this.loadingStr = loadingStr;

    }

    @Override
    protected String doInBackground(String... params) {
        // The execute arguments are ignored and all inputs come from the constructor; a failed
        // file post is swallowed and leaves result as the empty string.
        String result = "";

        if (files != null && files.size() > 0) {
            HttpUtils httpUtil = new HttpUtils();
            try {
                result = httpUtil.post(url, values, files);
            } catch (Exception e) {
            }

        } else {
            result = HttpConnectionUtil.connectUrl(url, values, method);

        }
        return result;
    }

    @Override
    protected void onCancelled() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // AsyncTask skips onPostExecute after cancellation, so the listener learns of the failure
        // here and receives null.
        this.listener.onError(null);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // Results that ToolBox.isNull flags get a toast and go to onError; all others go to
        // onComplete.
        if (ToolBox.isNull(result)) {
            ToolBox.showToast(context, "服务器返回为空.");
            this.listener.onError(result);
        } else {
            this.listener.onComplete(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created before the connectivity check, so on cancellation onCancelled is
        // what dismisses it.
        if (!ToolBox.isNull(loadingStr)) {
            loadingDialog = DialogUtil.loadingDialog(context, loadingStr);
        }
        if (!ToolBox.isConnectivity(context, true)) {
            try {
                ToolBox.showToast(context, context.getString(R.string.error_server_null));
            } catch (Exception e) {
            }
            cancel(true);
        }
        super.onPreExecute();
    }
}
