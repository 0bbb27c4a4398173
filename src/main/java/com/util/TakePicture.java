/*
 * Starts the camera or the gallery picker and leaves the result to the calling activity's
 * onActivityResult. The camera path saves the target file path to preferences before it starts,
 * because the camera writes the photo to that file instead of returning it. The gallery request
 * and getCropImageIntent share the same square crop extras, so a caller can also crop the saved
 * photo.
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从相册选取并剪裁图片; 结果回到activity的onActivityResult:
 * 拍照为请求码2(照片路径存于PreferencesUtil.getTakePhotoUri),相册剪裁为请求码3(extra "data"中的Bitmap)
 */
public class TakePicture
{
	private Activity	activity;

	public TakePicture(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 拍照,照片存为缓存目录下的headImg.jpg
	 */
	public void doTakePhoto()
	{
		// The file name is fixed, so each new photo overwrites the previous one.
		File file = new File(FileUtils.getCachePath() + "headImg.jpg");
		file.getParentFile().mkdirs();
		new PreferencesUtil(activity).setTakePhotoUri(file.getPath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 从相册选取并剪裁
	 */
	public void doPickPhotoFromGallery()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(putCropExtras(intent), 3);
	}

	/**
	 * 剪裁指定图片,剪裁结果以Bitmap放在返回的extra "data"中
	 */
	public static Intent getCropImageIntent(Uri photoUri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		return putCropExtras(intent);
	}

	private static Intent putCropExtras(Intent intent)
	{
		// Crops to a 1:1 square scaled to 120x120 pixels; return-data puts that small Bitmap into
		// the result intent instead of writing a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		return intent;
	}
}
