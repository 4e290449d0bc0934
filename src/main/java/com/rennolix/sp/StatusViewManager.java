/*
 * Owns the lock screen's clock and music text views. The constructor looks the views up, applies
 * the showDate setting and fills in the time. It then registers one receiver for clock changes and
 * one for music broadcasts on the given context. Both receivers stay registered until
 * unregisterComponent runs; the owner must call it exactly once, because unregistering a receiver
 * that is not registered throws.
 */
package com.rennolix.sp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.rennolix.R;
import com.rennolix.suoping.entity.FunctionConfig;

import java.util.Date;

/**
 * The lock screen's status views: time, AM/PM and date, kept current while the lock screen is up
 * and hidden when showDate is off, and the artist and track that the music player broadcasts.
 */
public class StatusViewManager implements MediaControl {

    private final Activity mActivity;
    private final Context mContext;
    private TextView mTime, mAmPm, mDate, mArtist, mMusic;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTime();
        }
    };

    /**
     * Both music actions are handled alike: the artist and track extras are copied as sent, so a
     * missing extra leaves that view empty.
     */
    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mArtist.setText(intent.getStringExtra("artist"));
            mMusic.setText(intent.getStringExtra("track"));
        }
    };

    public StatusViewManager(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
        initViews();
        registerComponent();
        connectMediaService();
    }

    public void initViews() {
        mTime = (TextView) mActivity.findViewById(R.id.time);
        mAmPm = (TextView) mActivity.findViewById(R.id.am_pm);
        mDate = (TextView) mActivity.findViewById(R.id.date);
        mArtist = (TextView) mActivity.findViewById(R.id.artist);
        mMusic = (TextView) mActivity.findViewById(R.id.music);
        // With showDate off the views are hidden, but they are still found and filled, and the
        // time receiver keeps updating them unseen.
        if (!FunctionConfig.getFunctionConfig(mContext.getSharedPreferences(
                FunctionConfig.SHARE_NAME, Context.MODE_PRIVATE)).showDate) {
            mTime.setVisibility(View.GONE);
            mAmPm.setVisibility(View.GONE);
            mDate.setVisibility(View.GONE);
        }
        refreshTime();
    }

    private void refreshTime() {
        Date now = new Date();
        // "h:mm" is a 12-hour clock with the marker in its own view: at 13:05 the views read 1:05
        // and PM.
        mTime.setText(DateFormat.format("h:mm", now));
        mAmPm.setText(DateFormat.format("a", now));
        mDate.setText(DateFormat.format(mContext.getString(R.string.month_day_year), now));
    }

    /** The clock's broadcasts: each minute, and when the time or the time zone is changed. */
    public void registerComponent() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_TIME_TICK reaches only receivers registered in code, which is why this registers
        // at runtime instead of in the manifest.
        mContext.registerReceiver(mTimeReceiver, filter);
    }

    public void unregisterComponent() {
        // Both receivers go together, so this must run only after the constructor has registered
        // them, and only once.
        mContext.unregisterReceiver(mTimeReceiver);
        mContext.unregisterReceiver(mMediaReceiver);
    }

    /** The music player's broadcasts of the track playing. */
    public void connectMediaService() {
        IntentFilter filter = new IntentFilter("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        mContext.registerReceiver(mMediaReceiver, filter);
    }
}
