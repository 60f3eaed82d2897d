/*
 * Background task that fetches a text body by GET from the URL in its first parameter and takes a
 * version number from the body's last six characters. doInBackground returns the body, or null on
 * failure or an empty body. onPostExecute runs on the main thread and compares that number with
 * values in the "eldatro" preferences. When a saved version is replaced by a higher one, it resets
 * the stored update state; it then starts GetDownLoadUrl if the network version exceeds
 * vissIapVersion.
 */
package com.eldatro.youzicarhelper.networkutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.eldatro.youzicarhelper.bt_util.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class getLatestVersion extends AsyncTask<String, Integer, String> {
	private SharedPreferences preferences;
	private Context context;
	public getLatestVersion(Context context){
		this.context = context;
		preferences = context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			URL url = new URL(params[0]);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			// Both timeouts are 5000 ms; a timeout throws IOException, which leads to a null
			// result.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			int responseCode = connection.getResponseCode();
			// Any status other than 200 falls through to return null.
			if(responseCode == 200){
				InputStream is = connection.getInputStream();
				byte[] buffer = new byte[512];
				int len = -1;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while((len = is.read(buffer)) != -1){
					bos.write(buffer, 0, len);
				}
				is.close();
				String result = bos.toString();
				if(!TextUtils.isEmpty(result)){
					return result;
				}else{
					return null;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!TextUtils.isEmpty(result) && !"null".equals(result)){
			// Bodies of six characters or fewer are ignored. Longer ones supply their last six
			// characters; for example, "T1-160315" gives 160315.
			if(result.length() <= 6){
				return;
			}
			String latestVersion = result.substring(result.length()-6, result.length());
			// Non-digit trailing characters make Integer.valueOf throw NumberFormatException,
			// which is not caught here.
			int netIapVersion = Integer.valueOf(latestVersion);
			/**
			 * 已保存过版本且网络版本更新时，删除旧的升级文件并重置升级状态
			 */
			if(preferences.getInt("iapVersion", 160101) != 160101 && netIapVersion > preferences.getInt("iapVersion", 160101)){
				int storageIap = preferences.getInt("iapVersion", 160101);
				// The old file is named after the stored version; for example, 160210 gives
				// 160210.iap in the external storage root.
				String fileName = storageIap +".iap";
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),fileName);
				if(file.exists()){
					file.delete();
					preferences.edit().putBoolean("downLoad", false).commit();
				}
				preferences.edit().putBoolean("startUpdate", true).commit();
				
				UtilityClass.setPrefrenceUpdate(context, "update", false);
				UtilityClass.setPrefrenceIndex(context, "index", 0);
				UtilityClass.setPrefrenceIndex(context, "count", 0);
				UtilityClass.setPrefrenceIndex(context, "check", 0);
				UtilityClass.setPrefrenceBytes(context, "data", "");
				
			}
			// The version is saved every time, so the next run compares against this value.
			preferences.edit().putInt("iapVersion", netIapVersion).commit();
			int vissIapVersion = preferences.getInt("vissIapVersion", 160101);
			System.out.println("=======捕获网络版本"+netIapVersion+",VISS实际版本"+vissIapVersion);
			// Only a network version above vissIapVersion, which defaults to 160101, starts the
			// download-link lookup for that version.
			if(netIapVersion>vissIapVersion){
				//获取当前网络版本的下载链接
				new GetDownLoadUrl(context).execute("http://203.0.113.10/Viss_VersionManagement.php?Version_Date=T1-"+netIapVersion);
			}
		}
	}
}
