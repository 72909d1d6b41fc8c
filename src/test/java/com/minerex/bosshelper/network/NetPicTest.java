/*
 * Exercises NetPic's image download and multipart upload against an in-process HTTP server on a
 * free loopback port. The single handler records each request's Cookie header and raw body, then
 * answers by path: a PNG for /pic.png, a JSON pair for /full, a plain file name for /ok, status
 * 500 for /fail, and non-JSON text for anything else. Uploads report through callbacks on other
 * threads, so the helpers wait on latches before reading results. The recorded bodies are then
 * searched for form fields.
 */
package com.minerex.bosshelper.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.minerex.bosshelper.AndroidHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NetPicTest {
	private HttpServer server;
	private String base;
	/**
	 * One entry per request in arrival order; these are filled on the server's thread and read
	 * after the latches release.
	 */
	private final List<String> cookies = new ArrayList<>();
	private final List<String> bodies = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		AndroidHttp.on();
		// Port 0 lets the system choose a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
			// ISO-8859-1 maps each byte to one char, so binary image parts survive and the text
			// markers around them can be searched.
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			String path = ex.getRequestURI().getPath();
			byte[] out = path.equals("/pic.png") ? png(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888))
					: path.equals("/full") ? "{\"url\":\"big.jpg\",\"thumbnailUrl\":\"small.jpg\"}".getBytes()
					: path.equals("/ok") ? "pic-17.jpg".getBytes() : "not json".getBytes();
			// /fail sends the same non-JSON body but with status 500; every other path answers
			// 200.
			ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		AndroidHttp.off();
		server.stop(0);
	}

	private static byte[] png(Bitmap b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	private static String field(String body, String name) {
		// Finds the part whose header names the field, skips past the blank line ending its
		// headers (the +4 covers CRLF CRLF), and reads up to the next CRLF; a PicFolder part
		// holding 1 yields "1".
		int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
		return body.substring(start, body.indexOf("\r\n", start));
	}

	private File photo(String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(png(b));
		}
		return f;
	}

	private String[] upload(File f, String path, int folder) throws Exception {
		// Slot 0 holds the ok flag as text, so assertions compare "true" or "false"; slot 1 holds
		// the result. A callback that never comes fails at the 10 s wait.
		String[] got = new String[2];
		CountDownLatch done = new CountDownLatch(1);
		NetPic.UploadPic(f.getPath(), base + path, (ok, result) -> {
			got[0] = String.valueOf(ok);
			got[1] = result;
			done.countDown();
		}, folder);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return got;
	}

	@Test
	public void returnBitMapFetchesTheImageWithTheSessionCookie() {
		VagiHttpPost.g_sessionId = "S42";
		Bitmap b = NetPic.returnBitMap(base + "/pic.png");
		assertEquals(6, b.getWidth());
		assertEquals(4, b.getHeight());
		// The stored session id goes out as the JSESSIONID cookie.
		assertEquals("JSESSIONID=S42", cookies.get(0));
		// A 500 answer and an empty URL both yield null rather than a bitmap.
		assertNull(NetPic.returnBitMap(base + "/fail"));
		assertNull(NetPic.returnBitMap(""));
	}

	@Test
	public void uploadPicReportsTheServersAnswer() throws Exception {
		File f = photo("a.png", 8, 8);
		String[] got = upload(f, "/ok", 1);
		assertEquals("true", got[0]);
		assertEquals("pic-17.jpg", got[1]);
		assertEquals("1", field(bodies.get(0), "PicFolder"));
		assertTrue(bodies.get(0).contains("filename=\"a.png\""));
	}

	@Test
	public void uploadPicFailsAfterTwoTriesOrWithoutAnImageFile() throws Exception {
		String[] got = upload(photo("b.png", 8, 8), "/fail", 1);
		assertEquals("false", got[0]);
		assertNull(got[1]);
		// Two recorded bodies for /fail mean one retry before the upload gives up with a null
		// result.
		assertEquals(2, bodies.size());
		assertEquals("false", upload(new File("/nope/none.png"), "/ok", 1)[0]);
		// A missing file fails without sending anything, since the body count is still 2.
		assertEquals(2, bodies.size());
		File text = new File(Environment.getExternalStorageDirectory(), "note.png");
		Files.write(text.toPath(), "not an image".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does
		assertEquals("false", upload(text, "/ok", 3)[0]);
		// The undecodable file fails before any request, even for folder 3, which scales the image
		// first.
		assertEquals(2, bodies.size());
	}

	@Test
	public void folderThreeUploadsACopyScaledTo50OnTheLongerSide() throws Exception {
		// The 100×200 source has a longer side of 200, so it is scaled by 50/200 = 0.25 to 25×50,
		// and the copy is written under smartwork/temp with the same name.
		assertEquals("true", upload(photo("tall.png", 100, 200), "/ok", 3)[0]);
		File sent = new File(Environment.getExternalStorageDirectory(), "smartwork/temp/tall.png");
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sent.getPath(), o);
		assertEquals(25, o.outWidth);
		assertEquals(50, o.outHeight);
		assertEquals("3", field(bodies.get(0), "PicFolder"));
	}

	@Test
	public void uploadPicForFullGivesBothAddressesOrFails() throws Exception {
		File f = photo("c.png", 8, 8);
		List<String> got = new ArrayList<>();
		// Counts two callbacks because both uploads run at once in no fixed order; the list is
		// locked because they may arrive on different threads.
		CountDownLatch done = new CountDownLatch(2);
		UploadPic2 cb = (ok, r1, r2) -> {
			synchronized (got) {
				got.add(ok + " " + r1 + " " + r2);
			}
			done.countDown();
		};
		NetPic.UploadPicForFull(f.getPath(), base + "/full", cb, 2);
		// /garbled gets the non-JSON reply, so parsing the two addresses fails.
		NetPic.UploadPicForFull(f.getPath(), base + "/garbled", cb, 2);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(got.contains("true big.jpg small.jpg"));
		assertTrue(got.contains("false null null"));
		// A parse failure must report false, never success with missing addresses.
		assertFalse(got.contains("true null null"));
	}
}
