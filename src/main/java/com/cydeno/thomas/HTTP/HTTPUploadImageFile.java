/*
 * A single AsyncTask writes the multipart body straight to an HttpURLConnection: two text parts
 * through writeField, then a file part whose header is followed by the file's bytes in 4096-byte
 * chunks, then the closing boundary. The reply is read whole and parsed as JSON. Any exception
 * along the way, from a missing file to a bad reply, ends as -1, and an opened connection is
 * disconnected in finally.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads an image file (a custom place image) for the current account as multipart/form-data
 * to upload_image_file.php, fields security_code, account and file. The outcome is only logged.
 */
public class HTTPUploadImageFile {
	/**
	 * Each part opens with "--" and this text, and the body ends with "--", this text and "--".
	 * The text must not occur inside the file's bytes or the field values.
	 */
	private static final String BOUNDARY = "----ThomasImageBoundary";

	private Context mContext;
	private SystemManager sysManager;
	private String filepath;

	public HTTPUploadImageFile(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void startHTTPUploadImageFile(String filepath) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUploadImageFile " + filepath);
		this.filepath = filepath;
		new UploadImageFile().execute();
	}

	private static void writeField(OutputStream out, String name, String value) throws Exception {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("UTF-8"));
	}

	class UploadImageFile extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			HttpURLConnection conn = null;
			try {
				File file = new File(filepath);
				conn = (HttpURLConnection)new URL(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(),
						"upload_image_file.php")).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				writeField(out, "security_code", "YOUR_SECURITY_CODE");
				writeField(out, "account", sysManager.getSharedCurrentAccount());
				// The file part is always labelled image/jpeg, whatever the file holds; the file
				// name is the last segment of the path.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int n;
				try {
					while((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				// The CRLF ends the file's bytes before the closing boundary.
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();

				// Reading the reply sends the request. An HTTP error status makes getInputStream
				// throw, which lands in the catch as -1.
				InputStream reply = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while((n = reply.read(buffer)) > 0) {
					body.write(buffer, 0, n);
				}
				reply.close();
				JSONObject responeobj = new JSONObject(body.toString("UTF-8"));
				MainDefine.DEBUG_PRINTLN("-->Upload Image = " + responeobj.toString());
				return responeobj.getInt("result");
			} catch (Exception e) {
				MainDefine.DEBUG_PRINTLN("-->Upload Image " + filepath + " failed: " + e);
				return -1;
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
