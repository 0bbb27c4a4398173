package com.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zallaria.lamashe.R;

/**
 * 自定义样式的对话框,用Builder建: 标题,文字或自定的内容视图,确定/取消按钮(没设的不显示)。
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** 代替文字显示在标题下面 */
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/** 点击时回调listener(which为BUTTON_POSITIVE),对话框由listener关闭 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		/** 点击时回调listener(which为BUTTON_NEGATIVE),对话框由listener关闭 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			if (contentView != null) {
				ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
				content.removeAllViews();
				content.addView(contentView);
			} else {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private static void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
