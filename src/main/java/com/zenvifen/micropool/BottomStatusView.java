/*
 * Shows a whole number in a small translucent box pinned to the bottom of its parent, 130 scaled
 * units in from the left. The constructor sizes both the box and its centered text from Common's
 * full scale. update hands each new value to the main thread, so it can be called from any thread.
 */
package com.zenvifen.micropool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BottomStatusView extends FrameLayout {

    private static final double VIEW_WIDTH = 60;
    private static final double VIEW_HEIGHT = 25;
    private static final double TEXT_SIZE = 20;

    private TextView mStatusTextView;

    public BottomStatusView(Context context) {
        super(context);

        setBackgroundColor(Color.argb(60, 0, 0, 0));

        int width = (int)(Common.getFullScale() * VIEW_WIDTH);
        int height = (int)(Common.getFullScale() * VIEW_HEIGHT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM;
        params.setMargins((int)(Common.getFullScale() * 130), 0, 0, 0);

        this.setLayoutParams(params);

        Typeface customFont = Typeface.createFromAsset(context.getAssets(), Common.CUSTOM_FONT);

        mStatusTextView = new TextView(context);
        addView(mStatusTextView);
        params = new FrameLayout.LayoutParams((int)(Common.getFullScale() * VIEW_WIDTH), (int)(Common.getFullScale() * VIEW_HEIGHT));
        params.gravity = Gravity.CENTER;
        mStatusTextView.setLayoutParams(params);
        mStatusTextView.setGravity(Gravity.CENTER);
        mStatusTextView.setTypeface(customFont);
        // setTextSize takes scaled pixels, so dividing the full-scale pixel size by the display
        // density keeps the text about TEXT_SIZE table units tall on any screen.
        mStatusTextView.setTextSize((float)(Common.getFullScale() * TEXT_SIZE / getResources().getDisplayMetrics().density));
    }

    public void update(double time) {
    	Handler uiHandler = new Handler(Looper.getMainLooper());
        // The value is copied into the Runnable through init, because the posted code runs later
        // on the main thread. The cast truncates, so 12.7 shows as 12.
        uiHandler.post(new Runnable() {
			private double mTime;
			// captures the value for the posted runnable
			private Runnable init(double time) {
				mTime = time;
				return this;
			}
			public void run() {
				mStatusTextView.setText(Integer.toString((int)mTime));
			}
        }.init(time));
    }

    public void processFrame(Engine engine, double timeDiff) {
    }
}
