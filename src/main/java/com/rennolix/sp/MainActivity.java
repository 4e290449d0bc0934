package com.rennolix.sp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rennolix.R;
import com.rennolix.suoping.entity.FunctionConfig;
import com.rennolix.tools.Tools;

/**
 * The Handler below is an anonymous inner class, so it holds a reference to this activity; the
 * lint warning for that is suppressed.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {

    /**
     * Message codes sent to mHandler by the lock view; each selects one launch action below.
     * Unknown codes are ignored.
     */
    public static final int MSG_LAUNCH_HOME = 0;
    public static final int MSG_LAUNCH_DIAL = 1;
    public static final int MSG_LAUNCH_SMS = 2;
    public static final int MSG_LAUNCH_CAMERA = 3;
    public static final int MSG_LAUNCH_QIANDAO = 4;
    public static final int MSG_LAUNCH_JIESUAN = 5;

    private static final String TAG = "MainActivity";
    private static final boolean DBG = true;

    public StatusViewManager mStatusViewManager;
    private StarLockView mLockView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DBG) {
            Log.d(TAG, "onCreate()");
        }
        
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 锁屏配置信息文件
        SharedPreferences mPrefs = getSharedPreferences(FunctionConfig.SHARE_NAME, Context.MODE_PRIVATE);
        FunctionConfig mConfig = FunctionConfig.getFunctionConfig(mPrefs);
        // The fullscreen flag is also applied before setContentView so the first layout already
        // uses the full window.
        if (mConfig.fullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        // 设置解锁界面
        if (null != mConfig.lockView && !mConfig.lockView.isEmpty()) {
            LinearLayout lockViewLayout = (LinearLayout) findViewById(R.id.lockview);
            lockViewLayout.setBackgroundDrawable(new BitmapDrawable(mConfig.lockView.replaceFirst(
                    "file://", "")));
        }

        initViews();
        // One for each lock screen; it is unregistered in onDetachedFromWindow.
        mStatusViewManager = new StatusViewManager(this, this.getApplicationContext());

        // initViews must run first so mLockView is set; the lock view reports its choices through
        // mHandler.
        mLockView.setMainHandler(mHandler);
    }
    
    /**
     * commit writes "to" synchronously, so the value is stored before the package is launched and
     * this activity finishes.
     */
    private void launchQiandao() {
    	SharedPreferences.Editor edit = getSharedPreferences("TO", Context.MODE_PRIVATE).edit();
		edit.putString("to", "shangxun");
		edit.commit();
		startAnotherApp("com.rennolix");
		this.finish();
    }
    
    private void launchJiesuan() {
    	// When com.UCMobile is installed, the page opens in it by explicit class name. Otherwise a
    	// dialog offers a download, and cancelling opens the same page through any handler of
    	// ACTION_VIEW. Every path finishes the activity.
    	if (Tools.containsApp(MainActivity.this, "com.UCMobile")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://wap.shop.example/user/dialog/facepayadd.html"));
			intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
			startActivity(intent);
			this.finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您还没有安装UC浏览器，现在立即下载？");
			builder.setTitle("提示");
			builder.setPositiveButton("下载",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("下载", "进入下载方法");
							dialog.dismiss();
							
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://wap.shop.example/wapuc.asp")));
							MainActivity.this.finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("下载", "进入取消方法");
							dialog.dismiss();
							
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://wap.shop.example/user/dialog/facepayadd.html")));
							MainActivity.this.finish();
						}
					});
			builder.create().show();
		}
    }

    /**
     * Launches com.tencent.mm if installed; otherwise offers its download page, and cancelling
     * only finishes.
     */
    private void launchSms() {
        if (Tools.containsApp(MainActivity.this, "com.tencent.mm")) {
            startAnotherApp("com.tencent.mm");
            this.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您还没有安装微信，现在立即下载？");
            builder.setTitle("提示");
            builder.setPositiveButton("下载",
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              Log.d("下载", "进入下载方法");
                                              dialog.dismiss();
                                              startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                      .parse("http://weixin.qq.com/m")));
                                              MainActivity.this.finish();
                                          }
                                      });
            builder.setNegativeButton("取消",
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              Log.d("下载", "进入取消方法");
                                              dialog.dismiss();
                                              MainActivity.this.finish();
                                              
                                          }
                                      });
            builder.create().show();
        }
    }

    /**
     * Launches com.weihua.superphone if installed. Otherwise cancelling the download offer opens
     * the system dialer instead.
     */
    private void launchDial() {
        if (Tools.containsApp(MainActivity.this, "com.weihua.superphone")) {
            startAnotherApp("com.weihua.superphone");
            this.finish();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("建议下载安装免费通话软件-微话!");
            builder.setTitle("提示");
            builder.setPositiveButton("下载",
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              Log.d("下载", "进入下载方法");
                                              dialog.dismiss();
                                              startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                      .parse("http://m.vhua.com/download.php?platform=android")));
                                              MainActivity.this.finish();
                                          }
                                      });
            builder.setNegativeButton("取消",
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              Log.d("下载", "进入取消方法");
                                              Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                              // The dialer opens in its own task and stays out of
                                              // the recents list.
                                              phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                              startActivity(phoneIntent);
                                              MainActivity.this.finish();                                              
                                              }


                                      });
            builder.create().show();
        }
    }

    /* 根据包名获取已安装应用，尝试启动 */
    private void startAnotherApp(String packname) {
        // getLaunchIntentForPackage yields null for a package without a launcher entry; the
        // resulting startActivity failure is caught, and callers still finish.
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packname);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same sequence as launchQiandao, but stores "default" under "to".
     */
    private void launchCamera() {
    	SharedPreferences.Editor edit = getSharedPreferences("TO", Context.MODE_PRIVATE).edit();
		edit.putString("to", "default");
		edit.commit();
		startAnotherApp("com.rennolix");
		this.finish();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LAUNCH_HOME:

                    finish();
                    break;
                case MSG_LAUNCH_DIAL:
                      launchDial();
                      break;
                case MSG_LAUNCH_SMS:
                    launchSms();
                      break;
                case MSG_LAUNCH_CAMERA:
                	launchCamera();
                	break;
                case MSG_LAUNCH_QIANDAO:
                	launchQiandao();
                	break;
                case MSG_LAUNCH_JIESUAN:
                	launchJiesuan();
                	break;
            }
        }
    };

    public void onAttachedToWindow() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = disableKeycode(keyCode, event);

        if (flag)
            return true;
        else
            return super.onKeyDown(keyCode, event);

    }

    /**
     * The keyCode argument is ignored; the code comes from the event. Returning true consumes the
     * key, so volume up, volume down, back and home never reach the default handling.
     */
    private boolean disableKeycode(int keyCode, KeyEvent event) {
        int downcode = event.getKeyCode();

        switch (downcode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true; // 禁用返回键
            case KeyEvent.KEYCODE_HOME:
                return true; // 禁用Home键
        }
        return false;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (DBG) {
            Log.d(TAG, "onDestroy()");
        }
    }

    protected void onResume() {
        super.onResume();
        if (DBG) {
            Log.d(TAG, "onResume()");
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (DBG) {
            Log.d(TAG, "onDetachedFromWindow()");
        }

        // Balances the registration done by the StatusViewManager created in onCreate.
        mStatusViewManager.unregisterComponent();
    }

    public void initViews() {
        mLockView = (StarLockView) this.findViewById(R.id.FxView);
    }

}
