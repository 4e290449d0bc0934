/*
 * Hosts the web UI and runs a self-update check. onCreate loads a bundled HTML page picked from a
 * one-shot "TO" preference, which is cleared after each read. If getNetworkType reports a
 * connection, it then starts a thread that fetches a JSON version record. Worker threads reach the
 * UI only through sendMsg and the handler: code 1 opens the update dialog, 0 refreshes the
 * download notification, 2 finishes, and any other code cancels the notification. After the
 * download, update installs the APK only if its package name and signatures match the running app.
 */
package com.rennolix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.rennolix.sp.StarLockService;
import com.rennolix.tools.Config;
import com.rennolix.tools.NetworkTool;
import com.rennolix.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.cordova.DroidGap;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends DroidGap {
	public final static int NETTYPE_WIFI = 0x01;
	public final static int NETTYPE_CMWAP = 0x02;
	public final static int NETTYPE_CMNET = 0x03;
	/**
	 * Static, so it lasts across activity restarts in the same process; guide clears it after the
	 * first redirect, so later launches skip it.
	 */
	public static boolean show=true;
	
	private static final String TAG = "Update";
	SharedPreferences preferences;
	private int	newVerCode = 0;
	private int	vercode = 0;
	private String newVerName = "";
	private String newVerDesc = "";
	/**
	 * Set at the start of onCreate and cleared at the end of onResume, so the first onResume after
	 * creation does not load a page a second time.
	 */
	private boolean inCreateMethod = false;

	public ProgressDialog pBar;

	private final int	NF_ID		= 1111;

	private Notification nf;
	private NotificationManager nm;
	/**
	 * fileSize holds the response Content-Length and _progress holds the bytes written so far; the
	 * download thread writes both and the handler reads them.
	 */
	private long fileSize = 0;
	private int _progress = 0;
	private Thread _thread;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.i("Notify", msg.what + "-" + _progress);

			switch (msg.what) {
			case 0:
				if (_progress == 0)
					nf.contentView.setTextViewText(R.id.TextView01, "开始下载");
				else {
					// Example: 512000 of 1024000 bytes gives 50.0, formatted through
					// Tools.scaleDouble with 2 as its second argument.
					double result = (double) _progress / fileSize * 100;
					nf.contentView.setTextViewText(R.id.TextView01, "已下载"
							+ Tools.scaleDouble(result, 2) + "%");
				}
				// The bar's maximum is fileSize, converted through a string to int, so the bar
				// counts in bytes.
				nf.contentView.setProgressBar(R.id.ProgressBar01,
						Integer.valueOf("" + fileSize), _progress, false);
				nm.notify(NF_ID, nf);
				break;
			case 1:
				doNewVersionUpdate();
				break;
			case 2:
				done();
				break;
			default:
				nm.cancel(NF_ID);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		Log.d("xxx", getIntent().getStringExtra("title")==null ? "null" : getIntent().getStringExtra("title"));
		super.onResume();
		JPushInterface.onResume(this);
		if(!inCreateMethod){
			// The key is read and then cleared, so a stored target causes one reload only; a
			// missing or unknown value keeps the current page.
			String to=getSharedPreferences("TO", MODE_PRIVATE).getString("to", null);
			clearTO();
			if("shangxun".equals(to))
				super.loadUrl("file:///android_asset/shops/shop/index.html",100);
			else if("default".equals(to))
				super.loadUrl("file:///android_asset/default.html",100);
		}
		inCreateMethod = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	} 
	private void clearTO(){
		SharedPreferences.Editor editor= getSharedPreferences("TO", MODE_PRIVATE).edit();
		editor.remove("to");
		editor.commit();
	}
	private void guide(){
		if(show) {
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(),SwitchActivity.class);
			startActivity(intent);
			// finish() does not return from onCreate, so the rest of onCreate still runs after the
			// redirect.
			finish();
			show=false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inCreateMethod = true;
		super.onCreate(savedInstanceState);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		guide();

		startService(new Intent(this,StarLockService.class));

		String to=getSharedPreferences("TO", MODE_PRIVATE).getString("to", null);
		clearTO();

		// Sets the page-load timeout to 120000 ms, longer than the 5000 passed to loadUrl below.
		super.setIntegerProperty("loadUrlTimeoutValue", 120000);
        try{
			if("shangxun".equals(to))
				super.loadUrl("file:///android_asset/shops/shop/index.html",5000);
			else
				super.loadUrl("file:///android_asset/default.html",5000);
        } catch (Exception e){
        	e.printStackTrace();
        }



		
		// Cached here so the worker thread can compare it with the server's code.
		vercode = Config.getVerCode(this);
			nf = new Notification(R.drawable.ic_launcher, "更新中",
					System.currentTimeMillis());
			nf.contentView = new RemoteViews(getPackageName(),
					R.layout.notification);
			nf.contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, RemoteView.class), 0);
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// A mobile connection without extra info also yields 0, so in that case the check is
		// skipped just as it is when offline.
		int conn = getNetworkType(this);
		if (conn != 0)
			new Thread(runnable).start();
		
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			boolean result = getServerVerCode();
			// Example: installed code 3 and server code 4 open the dialog; equal codes or a failed
			// fetch send -1, which only cancels the notification.
			if (result && newVerCode > vercode) {
				sendMsg(1);
			} else {
				sendMsg(-1);
			}
		}
	};

	private boolean getServerVerCode() {
		boolean flag = false;
		try {
			String verjson = NetworkTool
					.getContent("http://app.example/Mall/service/androidupdate.jsp");
			JSONArray array = new JSONArray(verjson);
			// An empty array leaves newVerCode unchanged and still returns true.
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					newVerDesc = obj.getString("newVerDesc");
				} catch (Exception e) {
					// A missing or non-numeric field resets the version fields and reports
					// failure.
					newVerCode = -1;
					newVerName = "";
					return flag;
				}
			}
			flag = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
		}
		return flag;
	}

	private void doNewVersionUpdate() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);

		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append(", 是否更新?");
		// The description is appended right after the question, with no separator.
		if (null != newVerDesc) {
			sb.append(newVerDesc);
		}
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Posts the notification first so that the progress messages have a view
						// to update.
						nm.notify(NF_ID, nf);
						downFile("http://app.example/Mall/apk/app.apk");
					}
				})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();

		dialog.show();
	}

	/**
	 * Streams the file to rennolix.apk on external storage on a background thread.
	 */
	void downFile(final String url) {


		_thread = new Thread() {

			@Override
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);


				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The Content-Length value becomes the progress denominator used in the
					// handler.
					fileSize = entity.getContentLength();
					sendMsg(0);

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if (is != null) {

						File file = new File(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath(), "rennolix.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int i = 0;
						while ((ch = is.read(buf)) != -1) {
							i++;
							fileOutputStream.write(buf, 0, ch);

							_progress += ch;
							// A progress message goes out every fifth read, not after every chunk,
							// which limits notification redraws to roughly one per 5 KB with this
							// buffer.
							if (i == 5) {
								sendMsg(0);
								i = 0;
							}

						}
						// Removes queued progress messages so that none redraws the notification
						// after the finish message cancels it.
						handler.removeMessages(0);
						sendMsg(2);
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					sendMsg(-1);
				} catch (IOException e) {
					e.printStackTrace();
					sendMsg(-1);
				}
			}
		};
		_thread.start();

	}

	private void sendMsg(int flag) {
		Log.i("sendMsg", flag + "-" + _progress);
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	void done() {

		// Posting defers the cancel and the install to a later turn of the main looper.
		handler.post(new Runnable() {
			public void run() {

				Log.i("Update Progress", "Done");
				nm.cancel(NF_ID);
				update();

			}
		});
	}

	void update() {
		File apk = new File(Environment
				.getExternalStorageDirectory(), "rennolix.apk");
		// Installation goes ahead only when the archive parses, names this package and carries
		// signatures equal to the installed ones; otherwise the file is deleted.
		if (!isSignedLikeThisApp(apk)) {
			Log.e(TAG, "Downloaded package does not match this application");
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo downloaded = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (downloaded == null || downloaded.signatures == null
					|| downloaded.signatures.length == 0
					|| !getPackageName().equals(downloaded.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, in order.
			return Arrays.equals(installed.signatures, downloaded.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	
	protected boolean isNumeric(String str) {
		// matches() tests the whole string, so one non-digit character anywhere returns false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static int getNetworkType(Context context) {
		int netType_value = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType_value;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo == null || extraInfo.isEmpty()) {

			} else {
				// The comparison ignores case, so "CMNET" also matches; any other non-empty APN
				// name is classed as CMWAP.
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType_value = NETTYPE_CMNET;
				} else {
					netType_value = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType_value = NETTYPE_WIFI;
		}
		return netType_value;
	}
}
