package com.custom.ui.waterfall.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.ui.waterfall.cache.DiskLruCache;
import com.zallaria.lamashe.R;

import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

/**
 * 瀑布流的一项: 一张图片和其下的文字(为空时不显示)。点击和长按以项目的id回调。
 */
public class FlowViewLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	private static final String CACHE_NAME = "http";// 图片的磁盘缓存,设置里"清除缓存"清空它
	private static final int TIMEOUT = 15000;
	final ImageView image;
	volatile Bitmap bitmap;// LoadImage取到的图片,失败为null
	int errorImage;
	private String filePath;
	private int itemWidth;
	private FlowViewHandler viewHandler;
	private onItemListener itemListener;

	public FlowViewLayout(Context context, String text) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.flowviewlayout, this);
		image = (ImageView) findViewById(R.id.flowview_image);
		TextView textView = (TextView) findViewById(R.id.flowview_text);
		textView.setText(text);
		textView.setVisibility(text.length() > 0 ? VISIBLE : GONE);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public interface onItemListener {
		void onItemClick(int id);

		void onItemLongClick(int id);
	}

	/** 图片的URL */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	/** 图片加载失败时显示的图 */
	public void setErrorImage(int errorImage) {
		this.errorImage = errorImage;
	}

	/** 在界面线程里把加载到的图片放上 */
	public void setViewHandler(FlowViewHandler viewHandler) {
		this.viewHandler = viewHandler;
	}

	public void setItemListener(onItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * 图片宽为项目宽,高按height x width的原图等比缩放。
	 */
	public void setImageSize(int height, int width) {
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = itemWidth;
		params.height = itemWidth * height / width;
		image.setLayoutParams(params);
	}

	/**
	 * 在executor里取图片: 先读磁盘缓存(reload为true时不读),没有再下载并存入缓存;
	 * 取完交给viewHandler放上。
	 */
	public void LoadImage(ExecutorService executor, final boolean reload) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				Bitmap loaded = null;
				try {
					loaded = reload ? null : DiskLruCache.get(context, CACHE_NAME, filePath);
					if (loaded == null) {
						URLConnection connection = new URL(filePath).openConnection();
						connection.setConnectTimeout(TIMEOUT);
						connection.setReadTimeout(TIMEOUT);
						DiskLruCache.put(context, CACHE_NAME, filePath, connection.getInputStream());
						loaded = DiskLruCache.get(context, CACHE_NAME, filePath);
					}
				} catch (Exception e) {
					// 地址为空或不对、网络或存储出错: 显示错误图
				}
				bitmap = loaded;
				viewHandler.obtainMessage(0, FlowViewLayout.this).sendToTarget();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (itemListener != null) {
			itemListener.onItemClick(getId());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (itemListener != null) {
			itemListener.onItemLongClick(getId());
		}
		return true;
	}
}
