/*
 * Holds a static GET helper that other tasks also use. As a task, it fetches params[0] and trims
 * the body into a string before handing it to onPostExecute.
 */
package com.eldatro.youzicarhelper.networkutil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求；设了 handler 时把服务器的结果码作为消息的 what 发给它
 */
public class MyAsyncTask extends AsyncTask<String, Integer, String> {
	protected Context context;
	private Handler resultHandler;

	public MyAsyncTask(Context context) {
		this.context = context;
	}

	public void setResultHandler(Handler handler) {
		resultHandler = handler;
	}

	/**
	 * 返回应答的内容，失败时返回 null
	 */
	public static byte[] httpGet(String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		byte[] result = httpGet(params[0]);
		return result == null ? null : new String(result).trim();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Example: "100" sends what 100, while a null, empty or non-numeric reply such as "ok"
		// sends nothing.
		if (resultHandler != null && result != null && result.matches("\\d+")) {
			resultHandler.sendEmptyMessage(Integer.parseInt(result));
		}
	}
}
