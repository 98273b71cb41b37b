// Stand-in for afinal's net.tsz.afinal.http.AjaxParams: request fields, and files for a multipart post.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps text fields and files in insertion order and writes them as a POST body itself, whereas
 * afinal's AjaxParams hands an HttpEntity to HttpClient.
 */
public class AjaxParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Keeps the File unopened, so a missing file fails only in send; afinal's put opens it at once
	 * and throws FileNotFoundException.
	 */
	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	/** The text fields as application/x-www-form-urlencoded, UTF-8. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** Writes the fields as the body of a POST: url-encoded, or multipart/form-data when files were put. */
	public void send(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		if (fileParams.isEmpty()) {
			byte[] body = getParamString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----afinal" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n")
					.getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
