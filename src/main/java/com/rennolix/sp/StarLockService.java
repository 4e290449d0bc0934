package com.rennolix.sp;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rennolix.suoping.entity.FunctionConfig;

import config.Configuration;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.drafts.Draft_17;

import websocket.client.NoticeClient;

/**
 * Keeps a screen on/off receiver alive and brings MainActivity up over the system keyguard.
 */
public class StarLockService extends Service implements MediaControl {

    private static final String TAG = "FxLockService";

    private static final boolean DBG = false;

    private Intent mFxLockIntent = null;

    private KeyguardManager mKeyguardManager = null;

    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    private MyPhoneStateListener mPhoneStateListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
        mFxLockIntent = new Intent(this, MainActivity.class);
        mFxLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Registration happens once per service instance and is undone in onDestroy.
        registerComponent();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        startNoticeConnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterComponent();

        // restart the service
        Intent startIntent = new Intent(this, StarLockService.class);
        // The service starts itself again as it is destroyed, so stopping it does not keep it
        // stopped.
        startService(startIntent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        startNoticeConnect();

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Opens the lock view only in the idle call state, so it does not appear over a ringing or
     * active call.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        Context context;
        Intent intent;

        public MyPhoneStateListener(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("PhoneStat","State:0");
                    openLockView(context, intent);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("PhoneStat","State:1");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("PhoneStat","State:2");
                    break;
                default:
                    break;
            }
            // TelephonyManager reports the current state as soon as the listener is registered, so
            // an idle phone opens the lock view right after each screen event.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Disables the system keyguard through a newly created lock before showing MainActivity in its
     * place.
     */
    private void openLockView(Context context, Intent intent) {
        mKeyguardManager = (KeyguardManager) context.getSystemService(Service.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("FxLock");
        mKeyguardLock.disableKeyguard();
        startActivity(mFxLockIntent);
    }

    // Register
    public void registerComponent() {

        startNoticeConnect();

        IntentFilter mScreenOnOrOffFilter = new IntentFilter();
        mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts reach only receivers registered at runtime, so this cannot move
        // to the manifest.
        registerReceiver(mScreenOnOrOffReceiver, mScreenOnOrOffFilter);
    }

    public void unregisterComponent() {
        if (mScreenOnOrOffReceiver != null) {
        	unregisterReceiver(mScreenOnOrOffReceiver);
        }
        if (mPhoneStateListener != null) {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(
                    mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    private BroadcastReceiver mScreenOnOrOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 是否开启锁屏功能
            SharedPreferences mPrefs = getSharedPreferences(FunctionConfig.SHARE_NAME, Context.MODE_PRIVATE);
            // Settings are read on every broadcast, so turning the enable option on or off takes
            // effect without restarting the service.
            FunctionConfig mConfig = FunctionConfig.getFunctionConfig(mPrefs);
            if (mConfig.enable) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                        || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    TelephonyManager telManager = (TelephonyManager) context
                            .getSystemService(Service.TELEPHONY_SERVICE);
                    // One listener at a time: the last screen event's listener is removed first.
                    if (mPhoneStateListener != null)
                        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    mPhoneStateListener = new MyPhoneStateListener(context, intent);
                    telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    };
	
    public void initViews() {
	}

	public void connectMediaService() {
	}
	
	/**
	 * Connects the notice client once: while it is open or connecting, connect() refuses it; a
	 * closed one is replaced by a new client.
	 */
	private void startNoticeConnect() {
		try {
			Configuration.initHttpHeader(this);
			URI uri = new URI(Configuration.WEBSOCKET_URI);
			NoticeClient client = NoticeClient.getInstance(uri, new Draft_17(),
					Configuration.HTTPHEADER, Configuration.WEBSOCKET_CONNECTTIMEOUT, this);
			if (client.isClosed())
				client = NoticeClient.newInstance(uri, new Draft_17(), Configuration.HTTPHEADER,
						Configuration.WEBSOCKET_CONNECTTIMEOUT, this);
			client.connect();
		} catch (IllegalStateException e) {
			Log.d(TAG, "notice client already connecting or open");
		} catch (URISyntaxException | IOException e) {
			Log.e(TAG, e.toString());
		}
	}
}
