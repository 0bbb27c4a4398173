package com.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallaria.jsonbean.Result4Base;
import com.zallaria.lamashe.R;
import com.util.HttpUtils.HttpMethod;

import java.util.Map;

/**
 * 带加载提示框的POST请求,完成后提示服务器返回的信息
 */
public class DialogHttpTask extends AsyncTask<Map<String, String>, Void, String>
{
	private static final String	URL_ROOT	= "http://api.app-backend.example/service/service.asp";

	private Context				context;
	private Dialog				dialog;

	public DialogHttpTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
		dialog = DialogUtil.loadingDialog(context, context.getString(R.string.dialog_connect_tip3));
	}

	@Override
	protected String doInBackground(Map<String, String>... params)
	{
		return new HttpUtils().syncConnect(URL_ROOT, params[0], HttpMethod.POST);
	}

	@Override
	protected void onPostExecute(String result)
	{
		dialog.dismiss();
		Result4Base r = new JsonUtil().Gson4ResultBase(result);
		DialogUtil.mToast(context, r == null ? context.getString(R.string.toast_error) : r.getReturnMsg());
	}
}
