/*
 * Draws six target drawables on a circle plus a movable ring, and turns a drag-and-release into a
 * message for the main handler. Target positions are computed once per size change, while onDraw
 * only re-places the ring at its current coordinates. The touch state lives in mHeld, mRingX and
 * mRingY: a gesture sets them, and every release or cancel puts them back to the centre.
 */
package com.rennolix.sp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennolix.R;

/**
 * The lock screen's dial: a ring in the centre and six targets around it. Dragging the ring onto a
 * target and letting go sends that target's MainActivity.MSG_LAUNCH_* code to the main handler; let
 * go elsewhere, the ring goes back to the centre and nothing is sent.
 */
public class StarLockView extends View {

    /** Target i sends message i: MSG_LAUNCH_HOME, _DIAL, _SMS, _CAMERA, _QIANDAO, _JIESUAN. */
    private static final int[] TARGET_IMAGES = { R.drawable.home, R.drawable.dial, R.drawable.sms,
            R.drawable.camera, R.drawable.qiandao, R.drawable.jiesuan };

    private final Drawable[] mTargets = new Drawable[TARGET_IMAGES.length];
    private final Drawable mRing;
    private final Drawable mRingHeld;
    private Handler mMainHandler;
    /**
     * Picks which of the ring's two drawables is drawn; true only from a DOWN on the ring until
     * that gesture ends.
     */
    private boolean mHeld = false;
    private float mRingX, mRingY;

    public StarLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < TARGET_IMAGES.length; i++)
            mTargets[i] = getResources().getDrawable(TARGET_IMAGES[i]);
        mRing = getResources().getDrawable(R.drawable.centure1);
        mRingHeld = getResources().getDrawable(R.drawable.centure2);
    }

    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    /** The targets stand on a circle around the centre, the first at the top, 60 degrees apart. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the targets inside the view. With w 480, h 800 and a target 96 wide, the radius is
        // 240 − 48 = 192, so target 0 (at −90 degrees) sits at (240, 208).
        int radius = Math.min(w, h) / 2 - mTargets[0].getIntrinsicWidth() / 2;
        for (int i = 0; i < mTargets.length; i++) {
            double angle = Math.toRadians(i * 60 - 90);
            place(mTargets[i], w / 2 + radius * Math.cos(angle), h / 2 + radius * Math.sin(angle));
        }
        mRingX = w / 2;
        mRingY = h / 2;
    }

    private static void place(Drawable drawable, double x, double y) {
        // Halves are integers, so a drawable 97 wide gets bounds 96 wide, centred on (int) x.
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth,
                (int) y + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Drawable target : mTargets)
            target.draw(canvas);
        Drawable ring = mHeld ? mRingHeld : mRing;
        place(ring, mRingX, mRingY);
        ring.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring picks it up.
                mHeld = Math.hypot(x - mRingX, y - mRingY) <= mRing.getIntrinsicWidth() / 2;
                // The hit radius is half of mRing's width, even when the held drawable has another
                // size. Returning false for DOWN makes the framework send no more events of this
                // gesture here, so MOVE and UP only ever follow a pick-up.
                if (!mHeld)
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                mRingX = x;
                mRingY = y;
                break;
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < mTargets.length; i++) {
                    // The first target whose bounds contain the release point wins, and its index
                    // becomes the message what, so the image order must match the handler's codes.
                    if (mTargets[i].getBounds().contains((int) x, (int) y)) {
                        // Without a handler the release sends nothing, but the ring still goes
                        // back to the centre.
                        if (mMainHandler != null)
                            mMainHandler.sendEmptyMessage(i);
                        break;
                    }
                }
                // fall through: the ring goes back to the centre
            case MotionEvent.ACTION_CANCEL:
                mHeld = false;
                mRingX = getWidth() / 2;
                mRingY = getHeight() / 2;
                break;
        }
        // Every handled event redraws, since the ring's position or drawable may have changed.
        invalidate();
        return true;
    }
}
