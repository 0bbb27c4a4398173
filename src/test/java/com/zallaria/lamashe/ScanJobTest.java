package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** J33: the QR scan from the guide, through the camera frames, to the scanned list. */
@RunWith(AppHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobTest {

	@Test
	public void j33_qrScan() throws Exception {
		Activity_ZxingGuide guide = AppHarness.start(Activity_ZxingGuide.class,
				new Intent().setClassName("com.zallaria.lamashe", Activity_ZxingGuide.class.getName()));
		AppHarness.saveScreen(guide, "j33_guide");
		guide.findViewById(R.id.scan).performClick();
		Activity_ZXing scan = AppHarness.next(guide, Activity_ZXing.class);

		// The device's part: the preview surface comes up, the camera previews, the torch obeys.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = scan.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		scan.findViewById(R.id.buttonLaser).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		scan.findViewById(R.id.buttonLaser).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		// A frame without a code changes nothing; a plain-text code is shown on the screen.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(null, size));
		assertEquals(View.GONE, scan.findViewById(R.id.relativeLayoutResult).getVisibility());
		shadowOf(camera).invokePreviewCallback(frame("你好，妈妈们 hello", size));
		assertEquals(View.VISIBLE, scan.findViewById(R.id.relativeLayoutResult).getVisibility());
		assertEquals("你好，妈妈们 hello", text(scan, R.id.textViewResult));
		assertNull(shadowOf(scan).getNextStartedActivity());
		AppHarness.saveScreen(scan, "j33_text");

		// A code of a backend category pull opens the result list of that answer.
		String url = "http://apinet.shop.example/Commodity/Pull/?CategoryTagId=602";
		shadowOf(camera).invokePreviewCallback(frame(url, size));
		assertTrue(scan.isFinishing());
		final Activity_ZingResult result = AppHarness.next(scan, Activity_ZingResult.class);
		assertEquals(url, result.getIntent().getStringExtra("url"));
		final ListView list = (ListView) result.findViewById(R.id.all_list);
		AppHarness.waitFor(() -> "新生儿必备".equals(text(result, R.id.titlebar_info))
				&& list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < rows.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.colist_item_info))
					.getText().toString());
		}
		Collections.sort(titles);
		List<String> expected = Arrays.asList("多功能哺乳枕", "婴儿床头摇铃", "婴儿爬服三件装", "宝宝口水巾五条装",
				"撕不烂布书", "新生儿和尚服套装", "竹纤维纱布睡袋");
		Collections.sort(expected);
		assertEquals(expected, titles);
		AppHarness.saveScreen(result, "j33_result");

		// "more" asks for page 2, which the seven commodities don't reach: page 1 is not appended again
		int count = rows.getCount();
		result.findViewById(R.id.tv_more).performClick();
		AppHarness.waitFor(() -> "已经是最后一页了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, list.getAdapter().getCount());

		// A code of a category of two pages, scanned after: the first list keeps its own rows, the
		// second shows its banner, "more" adds the second page on the UI thread, and leaving the
		// screen stops the banner.
		Intent twoPages = new Intent(result, Activity_ZingResult.class)
				.putExtra("url", "http://apinet.shop.example/Commodity/Pull/?CategoryTagId=201");
		ActivityController<Activity_ZingResult> second = Robolectric.buildActivity(Activity_ZingResult.class, twoPages).setup();
		final ListView list2 = (ListView) second.get().findViewById(R.id.all_list);
		final Gallery gallery = (Gallery) list2.findViewById(R.id.news_advs_gallery);
		AppHarness.waitFor(() -> list2.getAdapter() != null && gallery.getAdapter() != null);
		assertEquals(count, rows.getCount());
		assertEquals(2, list2.getHeaderViewsCount());
		final int shown = list2.getAdapter().getCount();
		list2.findViewById(R.id.tv_more).performClick();
		for (int i = 0; i < 50 && list2.getAdapter().getCount() == shown; i++) {
			Thread.sleep(20);
		}
		assertEquals("the list changed off the UI thread", shown, list2.getAdapter().getCount());
		AppHarness.waitFor(() -> list2.getAdapter().getCount() == shown + 2);
		second.pause().stop().destroy();
		final int left = gallery.getSelectedItemPosition();
		final long turn = System.currentTimeMillis() + 5500;
		AppHarness.waitFor(() -> System.currentTimeMillis() > turn);
		assertEquals(left, gallery.getSelectedItemPosition());

		// A code of a category that is gone: the failure leaves no loading footer behind.
		Activity_ZingResult gone = AppHarness.start(Activity_ZingResult.class, new Intent(result, Activity_ZingResult.class)
				.putExtra("url", "http://apinet.shop.example/Commodity/Pull/?CategoryTagId=999"));
		AppHarness.waitFor(() -> "抱歉，获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, ((ListView) gone.findViewById(R.id.all_list)).findViewById(R.id.loading).getVisibility());
	}

	/** An NV21 preview frame of the given size: a QR code of the text in the middle, or blank. */
	private static byte[] frame(String text, Camera.Size size) throws Exception {
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int left = (size.width - m.getWidth()) / 2, top = (size.height - m.getHeight()) / 2;
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						nv21[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
