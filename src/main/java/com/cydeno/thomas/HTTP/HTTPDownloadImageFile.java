/*
 * Opens an HTTPS GET for the file in the named account's folder on the current server and, on a
 * 200 reply, streams the body into a local file. The task has no onPostExecute, so its result is
 * dropped and no caller hears of success or failure.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.Util.PhoneBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image an account has uploaded (a place image or profile_photo.jpg) from
 * https://domain/images/account/file and stores it where the screens read it:
 * sdcard/yet/images/current account/file. Nothing is stored when the server has no such file.
 */
public class HTTPDownloadImageFile {
	private Context mContext;
	private SystemManager sysManager;
	/**
	 * Chooses only the server folder; the local folder always uses the current account.
	 */
	private String imageaccount;
	private String filename;

	public HTTPDownloadImageFile(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void startHTTPDownloadImageFile(String account, String filename) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPDownloadImageFile " + account + "/" + filename);
		this.imageaccount = account;
		this.filename = filename;
		new DownloadImageFile().execute();
	}

	class DownloadImageFile extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection)new URL(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(),
						"images/" + imageaccount + "/" + filename)).openConnection();
				// 10 s to connect and 15 s between reads, so an unreachable server ends the task
				// with -1 instead of blocking it.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				// Any status but 200, e.g. 404, returns that status and writes nothing.
				if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					MainDefine.DEBUG_PRINTLN("-->Download Image " + filename + " = " + conn.getResponseCode());
					return conn.getResponseCode();
				}
				File dir = new File(PhoneBase.getSDCardPath() + "/yet/images/" + sysManager.getSharedCurrentAccount());
				// The return value is ignored because mkdirs also returns false when the folder
				// already exists.
				dir.mkdirs();
				InputStream in = conn.getInputStream();
				File target = new File(dir, filename);
				// A failed copy leaves no truncated image where the screens read it.
				try (in; FileOutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[4096];
					int n;
					while((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					target.delete();
					// Rethrown so the outer catch logs it and returns -1.
					throw e;
				}
				return 0;
			} catch (Exception e) {
				MainDefine.DEBUG_PRINTLN("-->Download Image " + filename + " failed: " + e);
				return -1;
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
