package com.minerex.bosshelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host's part for http: the JVM's HttpURLConnection refuses the GET NetPic.returnBitMap makes
 * (setChunkedStreamingMode wants a body); Android's ignores it. While switched on, http URLs go through this
 * connection, which sends the request with the headers the code set through okhttp; otherwise they keep the
 * JVM's own handler.
 */
public final class AndroidHttp extends HttpURLConnection {
	private static final String SWITCH = "test.androidHttp";

	private AndroidHttp(URL u) {
		super(u);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		Request.Builder req = new Request.Builder().url(url.toString());
		for (Map.Entry<String, List<String>> h : getRequestProperties().entrySet())
			req.header(h.getKey(), h.getValue().get(0));
		Response r = new OkHttpClient().newCall(req.build()).execute();
		if (!r.isSuccessful())
			throw new FileNotFoundException(url.toString());
		return r.body().byteStream();
	}

	@Override
	public void connect() {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public boolean usingProxy() {
		return false;
	}

	public static void on() throws IOException {
		URL jdk = new URL("http://127.0.0.1/"); // made before the factory: keeps the JVM's handler
		try {
			URL.setURLStreamHandlerFactory(p -> !p.equals("http") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return Boolean.getBoolean(SWITCH) ? new AndroidHttp(u) : new URL(jdk, u.toString()).openConnection();
				}
			});
		} catch (Error alreadySet) {
		}
		System.setProperty(SWITCH, "true");
	}

	public static void off() {
		System.clearProperty(SWITCH);
	}
}
