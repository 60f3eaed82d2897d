/*
 * Runs two requests in the background. The first GET to params[0] returns a body that, once
 * trimmed, is the firmware URL; the second GET fetches the firmware bytes, which are written to
 * external storage. Only a successful write sets "downLoad", on the main thread. Any failure
 * returns false and leaves the flag as it was.
 */
package com.eldatro.youzicarhelper.networkutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 取得固件的下载地址，把固件下载为外部存储中的 "<iapVersion>.iap"
 */
public class GetDownLoadUrl extends AsyncTask<String, Integer, Boolean> {
	private SharedPreferences preferences;

	public GetDownLoadUrl(Context context) {
		preferences = context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		byte[] url = MyAsyncTask.httpGet(params[0]);
		if (url == null) {
			return false;
		}
		byte[] iap = MyAsyncTask.httpGet(new String(url).trim());
		if (iap == null) {
			return false;
		}
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				preferences.getInt("iapVersion", 160101) + ".iap");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(iap);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			preferences.edit().putBoolean("downLoad", true).commit();
		}
	}
}
