/*
 * Checks BitmapUtils: watermarking photos with text or an icon, drawing a view into a bitmap,
 * saving to files, base64 round trips, and transparent copies. Pixels come from Robolectric's
 * native graphics mode so drawn colours can be read back; the one file-decoding test switches to
 * legacy mode. Solid-colour bitmaps make any changed pixel easy to spot, and file formats are
 * checked by their first two bytes.
 */
package com.minerex.bosshelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Bitmap filled(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	// rows at the left margin (no text there) that the dark band covers
	private static int bandHeight(Bitmap b) {
		// Precondition: some blue row must lie above the band at column 2, or the loop walks past
		// the top and getPixel throws.
		int rows = 0;
		while (b.getPixel(2, b.getHeight() - 1 - rows) != Color.BLUE)
			rows++;
		return rows;
	}

	private static int head(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			// Reads the first two bytes big-endian: 0xFFD8 starts a JPEG and 0x8950 a PNG.
			return (in.read() << 8) | in.read();
		}
	}

	@Test
	public void textWaterMarkScalesToTheScreenAndDarkensABandPerRow() {
		int sw = ScreenUtil.getScreenWidth(ctx);
		Bitmap one = BitmapUtils.addTextWaterMark(ctx, filled(100, 50, Color.BLUE), "2024-06-01 10:00", null, null);
		// A 100×50 photo is scaled to the screen width with its 2:1 ratio kept, so a width of 320
		// gives a height of 160.
		assertEquals(sw, one.getWidth());
		assertEquals(sw / 2, one.getHeight());
		assertEquals(Color.BLUE, one.getPixel(2, 2));
		int band = one.getPixel(2, one.getHeight() - 1);
		assertEquals(0, Color.red(band));
		// Alpha 0x99 is 153 of 255, so the blue left is 255 × (255 − 153) / 255 = 102, with 2
		// allowed for rounding.
		assertEquals(102, Color.blue(band), 2); // #99000000 over blue
		Bitmap three = BitmapUtils.addTextWaterMark(ctx, filled(100, 50, Color.BLUE), "2024-06-01 10:00", "Li Lei", "Road 8");
		// Two more lines of text make the darkened band taller.
		assertTrue(bandHeight(three) > bandHeight(one));
		assertNull(BitmapUtils.addTextWaterMark(ctx, null, "x", null, null));
		// glyphs wider than the text is high: the per-row estimate reaches past the end of the text
		String wide = "m".repeat(60);
		// Only non-null is required, with the wide text first as the first line and then as the
		// second.
		assertNotNull(BitmapUtils.addTextWaterMark(ctx, filled(100, 50, Color.BLUE), wide, null, null));
		assertNotNull(BitmapUtils.addTextWaterMark(ctx, filled(100, 50, Color.BLUE), null, wide, null));
	}

	@Test
	public void iconWatermarkKeepsThePhotoSizeWithTheIconOnTop() {
		Bitmap marked = BitmapUtils.addWatermark(filled(10, 8, Color.BLUE), filled(3, 2, Color.RED));
		assertEquals(10, marked.getWidth());
		assertEquals(8, marked.getHeight());
		// The icon is drawn at the top-left: (0,0) is red, while the bottom-right corner keeps the
		// photo's blue.
		assertEquals(Color.RED, marked.getPixel(0, 0));
		assertEquals(Color.BLUE, marked.getPixel(9, 7));
	}

	@Test
	public void viewNeverLaidOutIsDrawnAtItsMeasuredSize() {
		TextView view = new TextView(ctx);
		view.setText("2024-06-01");
		Bitmap b = BitmapUtils.convertViewToBitmap(view);
		// The bitmap takes the measured width of a view that was never laid out, so the conversion
		// measures the view itself.
		assertEquals(view.getMeasuredWidth(), b.getWidth());
		assertTrue(b.getHeight() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to it
	public void textWaterMarkForFileWritesAJpegIntoTheSmartworkFolder() throws Exception {
		File src = new File(ctx.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			filled(100, 50, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "smartwork");
		// Before the smartwork folder exists, the call returns null instead of a file.
		assertNull(BitmapUtils.addTextWaterMarkForFile(ctx, src, "a", "b", "c"));
		folder.mkdirs();
		File out = BitmapUtils.addTextWaterMarkForFile(ctx, src, "a", "b", "c");
		assertEquals(folder, out.getParentFile());
		assertTrue(out.getName().startsWith("FromPhoto"));
		assertEquals(0xFFD8, head(out));
		// The saved JPEG keeps the scaling to screen width seen in the in-memory watermark.
		assertEquals(ScreenUtil.getScreenWidth(ctx), BitmapFactory.decodeFile(out.getPath()).getWidth());
	}

	@Test
	public void base64RoundTripKeepsThePixelsAndAcceptsTheDataUri() {
		// A half-transparent red with one green pixel checks that both alpha and per-pixel values
		// survive the round trip.
		Bitmap src = filled(3, 2, 0x80FF0000);
		src.setPixel(1, 1, Color.GREEN);
		String s = BitmapUtils.bitmap2String(src, null);
		// Accepts the bare base64 string and the same string behind a data:image/png;base64,
		// prefix.
		for (String in : new String[]{s, "data:image/png;base64," + s}) {
			Bitmap back = BitmapUtils.string2Bitmap(in);
			assertTrue(src.sameAs(back));
		}
		// Both undecodable text and null give null instead of throwing.
		assertNull(BitmapUtils.string2Bitmap("@@not base64@@"));
		assertNull(BitmapUtils.string2Bitmap(null));
	}

	@Test
	public void saveIconWritesPngAndSaveMyBitmapJpegReplacingTheFile() throws Exception {
		File f = new File(ctx.getCacheDir(), "icon");
		Bitmap b = filled(4, 4, Color.RED);
		assertTrue(BitmapUtils.saveIcon(b, f.getPath()));
		assertEquals(0x8950, head(f));
		// Writing JPEG to the same path replaces the PNG, as the changed header shows.
		assertTrue(BitmapUtils.saveMyBitmap(b, f.getPath()));
		assertEquals(0xFFD8, head(f));
		// A path whose parent folder does not exist makes both save methods return false.
		assertFalse(BitmapUtils.saveMyBitmap(b, new File(ctx.getCacheDir(), "no/dir.jpg").getPath()));
		assertFalse(BitmapUtils.saveIcon(b, new File(ctx.getCacheDir(), "no/dir.png").getPath()));
	}

	@Test
	public void transparentCopySetsAlphaAndKeepsTheColour() {
		Bitmap t = BitmapUtils.getTransparentBitmap(filled(2, 2, 0xFF336699), 40);
		int p = t.getPixel(1, 1);
		// 40 is a percentage: 255 × 40 / 100 = 102, which is 0x66.
		assertEquals(0x66, Color.alpha(p));
		assertEquals(0x33, Color.red(p), 1); // premultiplied storage rounds
		assertEquals(0x99, Color.blue(p), 1);
	}
}
