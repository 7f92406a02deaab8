package com.taldetor.android.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import com.taldetor.android.util.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts a file and text fields as multipart/form-data and reads the answer as a JSON array.
 */
public class HttpMultipartRequest {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	/**
	 * Uploads the stream's content as the file part fieldName (named fileName, of type mimeType),
	 * each parameter as a text part before it. Closes the stream.
	 *
	 * @return the answer's body as a JSON array
	 */
	public JSONArray doUpload(FileInputStream in, String url, Hashtable<String, String> params, String fieldName,
			String fileName, String mimeType) throws IOException, JSONException {
		return new JSONArray(post(in, url, params, fieldName, fileName, mimeType));
	}

	/**
	 * The same upload, giving back the answer's body; params may be null.
	 */
	public static String post(InputStream in, String url, Hashtable<String, String> params, String fieldName,
			String fileName, String mimeType) throws IOException {
		String boundary = "----TaldetorBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					out.write(e.getValue().getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\""
					+ LINE_END);
			out.writeBytes("Content-Type: " + mimeType + LINE_END + LINE_END);
			try {
				NetUtils.copy(in, out);
			} finally {
				in.close();
			}
			out.writeBytes(LINE_END + TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed with HTTP " + code);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			NetUtils.copy(in, buf);
		} finally {
			in.close();
		}
		return buf.toString("UTF-8");
	}
}
