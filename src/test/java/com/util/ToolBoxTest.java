/*
 * Tests the ToolBox input checks, the friend sort key and cache trimming, plus AsyncImageLoader's
 * caching and lock and unlock behavior and one REST URL built by HttpConnectionUtil. Each expected
 * value is written out directly, so the traced cases are the contract these helpers must keep.
 */
package com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.util.http.HttpConnectionUtil;
import com.zallaria.constants.Constants;
import com.zallaria.lamashe.AppHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/**
 * The rules the helpers hold for the screens that call them.
 */
@RunWith(AppHarness.Runner.class)
public class ToolBoxTest {

	@Test
	public void emailCheckAsRegisterUsesIt() {
		assertTrue(ToolBox.checkEmail("mama@example.com"));
		assertTrue(ToolBox.checkEmail("li.na_2013+shop@mail.example.cn"));
		for (String bad : new String[] { "mama", "mama@", "@example.com", "mama@example", "ma ma@example.com",
				"mama@@example.com", "mama@example..com" }) {
			assertFalse(bad, ToolBox.checkEmail(bad));
		}
	}

	@Test
	public void phoneIsElevenDigitsStartingWithOne() {
		assertTrue(ToolBox.checkPhone("13812345678"));
		// Ten digits, twelve digits, a leading 2, a letter and a + country prefix each break the
		// rule of a 1 followed by exactly ten digits.
		for (String bad : new String[] { "1381234567", "138123456789", "23812345678", "1381234567a", "+8613812345678" }) {
			assertFalse(bad, ToolBox.checkPhone(bad));
		}
	}

	@Test
	public void nicknameTakesChineseLettersDigitsUnderscore() {
		assertTrue(ToolBox.checkWordswithChinese("辣妈_Mama2013"));
		// The empty string fails because + needs at least one character; the space, !, @ and the
		// CJK full stop fall outside both \w and the ideograph range.
		for (String bad : new String[] { "", "ma ma", "mama!", "妈妈@", "妈妈。" }) {
			assertFalse(bad, ToolBox.checkWordswithChinese(bad));
		}
	}

	@Test
	public void sortKeyGroupsByInitialAndSkipsNamelessFriends() {
		assertNull(ToolBox.getSortKey(null));
		assertNull(ToolBox.getSortKey("  "));
		String[] names = { "bob", " zoe", "张三", "Ann", "7x" };
		String[] keys = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			keys[i] = ToolBox.getSortKey(names[i]);
		}
		assertArrayEquals(new String[] { "B", "Z", "#", "A", "#" }, keys);
		Arrays.sort(keys);
		// '#' comes before the uppercase letters in char order, so the # group sorts first.
		assertArrayEquals(new String[] { "#", "#", "A", "B", "Z" }, keys);
	}

	@Test
	public void clearingKeepsTheNewestFiles() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		for (int i = 0; i < 4; i++) {
			File f = new File(dir, "f" + i);
			new FileOutputStream(f).close();
			// Modification times of 1000000 to 4000000 ms make f0 the oldest file and f3 the
			// newest.
			f.setLastModified(1000000L * (i + 1));
		}
		// With 4 files and max 2, the two oldest files, f0 and f1, are deleted.
		assertTrue(ToolBox.clearCachePath4Max(dir.getPath(), 2));
		assertEquals(Arrays.asList("f2", "f3"), sorted(dir.list()));
		// Now 2 <= 2, so nothing is removed and the call returns false; max 0 then removes both
		// remaining files.
		assertFalse(ToolBox.clearCachePath4Max(dir.getPath(), 2));
		assertTrue(ToolBox.clearCachePath4Max(dir.getPath(), 0));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void loadedImageLiesWhereTheShareAttachesIt() throws Exception {
		File src = File.createTempFile("photo", ".png");
		Files.write(src.toPath(), new byte[] { 1, 2, 3 });
		String url = src.toURI().toURL().toString();
		// A file: URL is loaded, and its bytes must then lie unchanged under .lamaImg/ with the
		// name that getNameByUrl gives.
		AsyncImageLoader.loadImageFromUrl(RuntimeEnvironment.getApplication(), url);
		File cached = new File(Constants.SD_ROOT + ".lamaImg/" + AsyncImageLoader.getNameByUrl(url));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(cached.toPath()));
		// For a URL with an id query, the expected cache name is the id value alone.
		assertEquals("42", AsyncImageLoader.getNameByUrl("http://img.example/show.asp?id=42"));
	}

	@Test
	public void imagesAskedForDuringAFlingAllLoadOnceItStops() throws Exception {
		Backend.start();
		AsyncImageLoader loader = new AsyncImageLoader();
		final int[] loaded = { 0 };
		// The 140 requests are made while the loader is locked; after unlock, each must call back
		// with a non-null drawable before waitFor returns.
		loader.lock();
		for (int i = 0; i < 140; i++) {
			loader.loadDrawable(RuntimeEnvironment.getApplication(), "http://img.service.example/fling/" + i + "_8x8.png",
					(drawable, url) -> loaded[0] += drawable == null ? 0 : 1);
		}
		loader.unlock();
		AppHarness.waitFor(() -> loaded[0] == 140);
	}

	@Test
	public void restRequestKeepsItsQuerySeparator() {
		// The method parameter must follow the path after a single ? separator.
		assertEquals("http://api.service.example/app/api.asp?method=gog.getGroupList", HttpConnectionUtil.getRequest(
				"http://api.service.example/app/api.asp", Collections.singletonMap("method", "gog.getGroupList"),
				HttpConnectionUtil.HttpMethod.REST).getURI().toString());
	}

	private static java.util.List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
