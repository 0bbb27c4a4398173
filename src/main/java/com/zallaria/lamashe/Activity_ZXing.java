/*
 * Scans QR codes from the live camera preview. surfaceCreated opens the camera and registers this
 * activity for preview frames, and surfaceDestroyed releases it, so the camera exists only while
 * the surface does; the torch toggle checks for this. Every frame is decoded by one shared
 * QRCodeReader that is reset after each attempt. A link result stops further frames and hands off
 * to the result screen, while any other text stays on screen with a thumbnail as scanning goes on.
 */
package com.zallaria.lamashe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scan screen. The camera is opened once the preview surface exists; every preview frame is
 * decoded here. An http(s) URL opens Activity_ZingResult with extra "url", other text is shown
 * in relativeLayoutResult.
 */
public class Activity_ZXing extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Null before surfaceCreated, after surfaceDestroyed, and when opening the camera fails.
	 */
	Camera camera;
	private QRCodeReader reader = new QRCodeReader();
	private RelativeLayout relativeLayoutResult;
	private TextView textViewResult;
	private ImageView barcodeImageView;
	private ToggleButton buttonLaser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_zxing);
		relativeLayoutResult = (RelativeLayout) findViewById(R.id.relativeLayoutResult);
		textViewResult = (TextView) findViewById(R.id.textViewResult);
		barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// PUSH_BUFFERS is needed for a camera preview on old Android versions and is ignored on
		// newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
		((Button) findViewById(R.id.buttonGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonLaser = (ToggleButton) findViewById(R.id.buttonLaser);
		buttonLaser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until the camera is open.
				if (camera == null) {
					return;
				}
				Camera.Parameters p = camera.getParameters();
				// The flash mode follows the toggle's new checked state; TORCH keeps the LED lit.
				p.setFlashMode(buttonLaser.isChecked() ? Camera.Parameters.FLASH_MODE_TORCH
						: Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera; if that fails or yields null, a
			// later call throws and the catch shows the no-camera message.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// The callback is registered before startPreview so that the first frames are
			// delivered too.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			textViewResult.setText(R.string.zxing_no_camera);
			relativeLayoutResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopPreview so no frame reaches onPreviewFrame after
			// release; release frees the camera for other apps.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes one preview frame (NV21: its first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop rectangle is the whole frame, and false means the image is not mirrored
		// horizontally.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // no code in this frame
		} finally {
			// The finally block runs on both paths, including the return above, so each frame
			// starts with a fresh reader state.
			reader.reset();
		}
		String text = result.getText();
		// Only http and https count as links; any other scheme or plain text goes to the else
		// branch.
		if (text.startsWith("http://") || text.startsWith("https://")) {
			// Clearing the callback keeps later frames from starting a second result screen before
			// finish takes effect.
			camera.setPreviewCallback(null);
			Intent i = new Intent(this, Activity_ZingResult.class);
			i.putExtra("url", text);
			startActivity(i);
			finish();
		} else {
			// renderThumbnail gives ARGB pixels of a downscaled grayscale copy of the frame, so
			// the user sees what was decoded.
			barcodeImageView.setImageBitmap(Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888));
			// Scanning goes on, so a later frame with a code replaces this text.
			textViewResult.setText(text);
			relativeLayoutResult.setVisibility(View.VISIBLE);
		}
	}
}
