/*
 * Sends one file to a server as a multipart/form-data POST with a single part and reads the reply
 * body as text. The body is written by hand: the boundary line, the part headers, the raw file
 * bytes, then the closing boundary. The answer is read only when the server replies 200.
 */
package vietnam.unicom.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a picture to the server as a multipart/form-data POST.
 */
public class HttpImageUpload {
	/**
	 * Multipart lines end with CRLF. A boundary line is -- plus the boundary, and the closing one
	 * has -- after it too.
	 */
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * Posts the file (form field "file") to requestURL and returns the server's answer: the path
	 * it stored the picture under. Returns null when the file cannot be read or the upload fails.
	 */
	public static String uploadFile(File file, String requestURL) {
		if (file == null || !file.isFile()) {
			return null;
		}
		// A new random boundary for each upload; the server splits the body on it, so it must not
		// occur in the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(PREFIX + boundary + LINE_END);
			// Written as UTF-8 bytes so a file name outside ASCII keeps its characters; writeBytes
			// keeps only the low byte of each char.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END)
					.getBytes("UTF-8"));
			// The blank line (two line ends) separates the part headers from the file bytes.
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			FileInputStream fin = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = fin.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				fin.close();
			}
			// Line end, then --boundary--, which marks the last boundary of the body.
			out.writeBytes(LINE_END + PREFIX + boundary + PREFIX + LINE_END);
			out.flush();
			// The whole body is written and closed before getResponseCode, which waits for the
			// reply.
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				answer.write(buf, 0, len);
			}
			// Trimmed, so a trailing line end in the reply is not part of the path.
			return answer.toString("UTF-8").trim();
		} catch (IOException e) {
			// Connect and read timeouts of 10 s end here too, as they are IOExceptions.
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
			if (conn != null) conn.disconnect();
		}
	}
}
