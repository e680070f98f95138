package com.cydeno.thomas.HTTP;

import com.cydeno.thomas.Model.MainDefine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a form to a server script and parses the reply as one JSON object.
 */
public class JSONParser {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	public JSONParser() {
	}

	/**
	 * The params go out application/x-www-form-urlencoded in UTF-8, in the body for "POST" and
	 * after a '?' otherwise. Returns the reply's JSON object, or null when there is no reply or it
	 * is not a JSON object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for(NameValuePair pair : params) {
				if(form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			boolean post = "POST".equals(method);
			conn = (HttpURLConnection)new URL(post ? url : url + "?" + form).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			if(post) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while((n = in.read(buffer)) > 0) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (JSONException e) {
			MainDefine.DEBUG_PRINTLN("->JSONParser reply is no JSON object: " + url);
			return null;
		} catch (Exception e) {
			MainDefine.DEBUG_PRINTLN("->JSONParser request failed: " + url + " " + e);
			return null;
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
}
