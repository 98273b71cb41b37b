// Stand-in for afinal's net.tsz.afinal.FinalHttp: HTTP over HttpURLConnection on a background
// thread (form posts, multipart when files are given, GET, download to a file), every callback on
// the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		request(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params == null ? new AjaxParams() : params, callBack);
	}

	public HttpHandler download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final HttpHandler handler = new HttpHandler();
		start(callBack);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, new IOException("HTTP " + code), code);
						return;
					}
					final long count = conn.getContentLength();
					File file = new File(target);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long current = 0;
					int n;
					try {
						while ((n = in.read(buf)) != -1) {
							if (handler.isStop()) {
								return;
							}
							out.write(buf, 0, n);
							current += n;
							final long now = current;
							// onLoading is posted after every chunk read, whereas the library
							// calls it only when progress is switched on for the callback and at
							// most once per the callback's rate.
							MAIN.post(new Runnable() {
								@Override
								public void run() {
									if (!handler.isStop()) {
										callBack.onLoading(count, now);
									}
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					succeed(callBack, file, handler);
				} catch (IOException e) {
					if (!handler.isStop()) {
						fail(callBack, e, 0);
					}
				}
			}
		});
		return handler;
	}

	private void request(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		start(callBack);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					if (params != null) {
						params.send(conn);
					}
					int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String body = in == null ? "" : read(in);
					if (code >= 300) {
						fail(callBack, new IOException("HTTP " + code + " " + body), code);
					} else {
						succeed(callBack, body, null);
					}
				} catch (IOException e) {
					// A connection or read failure is reported at once, whereas the library's
					// HttpClient retries the request through its retry handler before failing.
					fail(callBack, e, 0);
				}
			}
		});
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** onStart runs before the request: at once on the main thread, else posted to it first. */
	private static void start(final AjaxCallBack<?> callBack) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
	}

	private static <T> void succeed(final AjaxCallBack<T> callBack, final T t, final HttpHandler handler) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (handler == null || !handler.isStop()) {
					callBack.onSuccess(t);
				}
			}
		});
	}

	private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int code) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, code, t.getMessage());
			}
		});
	}
}
