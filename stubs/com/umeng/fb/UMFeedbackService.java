/*
 * Stand-in for the Umeng feedback SDK's UMFeedbackService: not the real SDK. The feedback screen
 * is a dialog whose text goes to the app's own service as gog.userFeedback.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.util.DialogHttpTask;
import com.util.ToolBox;

import java.util.HashMap;
import java.util.Map;

public class UMFeedbackService {
	/** Replies to feedback are never fetched here, so nothing is ever announced. */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	/** Shows the feedback dialog; "send" posts the text (when there is any) with DialogHttpTask. */
	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见或建议");
		text.setMinLines(3);
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String feedback = text.getText().toString().trim();
						if (feedback.length() == 0) {
							Toast.makeText(context, "内容过短！", Toast.LENGTH_SHORT).show();
							return;
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("method", "gog.userFeedback");
						params.put("gFeedbackSoftOS", "android");
						params.put("gFeedbackSoftVersion", ToolBox.getVersion(context));
						params.put("gFeedbackText", feedback);
						new DialogHttpTask(context).execute(params);
					}
				}).setNegativeButton("取消", null).show();
	}
}
