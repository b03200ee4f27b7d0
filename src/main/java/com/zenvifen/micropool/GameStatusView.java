/*
 * A translucent strip across the top of the screen that shows two lines of localized message text,
 * two extra text fields further right on the same rows, and a masked ball icon. update can be
 * called from any thread. It posts the new content to the main looper, and that post also zeroes a
 * shared show timer. processFrame adds the elapsed time to the timer and slides the strip up out
 * of view or back down. It then posts the resulting top margin to the main looper.
 */
package com.zenvifen.micropool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class GameStatusView extends FrameLayout {
    private TextView mStatusTextView1;
    private TextView mStatusTextView2;
    private TextView mStatusTextViewAux1;
    private TextView mStatusTextViewAux2;
    private ImageView mImageView;
    /**
     * Pixels the strip is pushed upward. 0 means fully visible; processFrame clamps it to the bar
     * height plus notchHeight, where the strip is fully hidden.
     */
    private double mStatusMessageOffset;
    /**
     * Seconds since the current message was posted. While it is below FORCED_SHOW_TIME,
     * processFrame keeps sliding the strip into view.
     */
    private double mStatusMessageForcedTime;

    public GameStatusView(Context context) {
        super(context);

        // Sizes here are in unscaled units and are multiplied by Common.getFullScale() to get
        // pixels.
        final double IMAGE_MARGIN = 10.0;
        final double IMAGE_SIZE = 40.0;
        final double TEXT_LEFT = 5.0;
        final double TEXT_SIZE = 20.0;
        final double AUX_TEXT_LEFT = 200.0;

        this.setBackgroundColor(Color.argb(60, 0, 0, 0));
        // The strip is as tall as the bar plus notchHeight, so its rows can start below the notch
        // area.
        @SuppressWarnings("SuspiciousNameCombination") FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams((int) (Common.getDisplayMetrics().widthPixels - Common.getFullScale() * IMAGE_MARGIN * 2.0), (int) (Common.getFullScale() * Common.STATUS_BAR_HEIGHT) + Common.getInstance().notchHeight);
        viewParams.gravity = Gravity.NO_GRAVITY;
        // processFrame rewrites these margins on each call, so only the initial placement comes
        // from here.
        viewParams.setMargins((int) (Common.getFullScale() * IMAGE_MARGIN * 2.0), 0, 0, 0);
        this.setLayoutParams(viewParams);

        // One typeface is loaded and shared by all four text views.
        Typeface textFont = Typeface.createFromAsset(context.getAssets(), Common.CUSTOM_FONT);

        mStatusTextView1 = new TextView(context);
        this.addView(mStatusTextView1);
        // Each row box is TEXT_SIZE + 10 units high. Row one starts 7 units below the notch and
        // row two starts at 31 units, so the rows are 24 units apart.
        FrameLayout.LayoutParams statusTextView1Params = new FrameLayout.LayoutParams((int) (Common.getDisplayMetrics().widthPixels - Common.getFullScale() * IMAGE_MARGIN * 2.0), (int) (Common.getFullScale() * (TEXT_SIZE + 10.0)));
        statusTextView1Params.gravity = Gravity.NO_GRAVITY;
        statusTextView1Params.setMargins((int)(Common.getFullScale() * TEXT_LEFT), (int)((Common.getFullScale() * 7.0) + Common.getInstance().notchHeight), 0, 0);
        mStatusTextView1.setLayoutParams(statusTextView1Params);
        mStatusTextView1.setTypeface(textFont);
        // setTextSize(float) takes sp, so the pixel target is divided by density. With full scale
        // 3 and density 3, 20 units is 60 px, and 20 is passed.
        mStatusTextView1.setTextSize((float) ((TEXT_SIZE * Common.getFullScale()) / getResources().getDisplayMetrics().density));

        mStatusTextView2 = new TextView(context);
        this.addView(mStatusTextView2);
        FrameLayout.LayoutParams statusTextView2Params = new FrameLayout.LayoutParams((int) (Common.getDisplayMetrics().widthPixels - Common.getFullScale() * IMAGE_MARGIN * 2.0), (int) (Common.getFullScale() * (TEXT_SIZE + 10.0)));
        statusTextView2Params.gravity = Gravity.NO_GRAVITY;
        statusTextView2Params.setMargins((int) (Common.getFullScale() * TEXT_LEFT), (int) ((Common.getFullScale() * 31.0) + Common.getInstance().notchHeight), 0, 0);
        mStatusTextView2.setLayoutParams(statusTextView2Params);
        mStatusTextView2.setTypeface(textFont);
        mStatusTextView2.setTextSize((float) ((TEXT_SIZE * Common.getFullScale()) / getResources().getDisplayMetrics().density));

        mStatusTextViewAux1 = new TextView(context);
        this.addView(mStatusTextViewAux1);
        FrameLayout.LayoutParams statusTextViewAux1Params = new FrameLayout.LayoutParams((int) (Common.getDisplayMetrics().widthPixels - Common.getFullScale() * IMAGE_MARGIN * 2.0), (int) (Common.getFullScale() * (TEXT_SIZE + 10.0)));
        statusTextViewAux1Params.gravity = Gravity.NO_GRAVITY;
        // The extra fields reuse the two row offsets but start AUX_TEXT_LEFT units from the left.
        // They sit in the same rows as the main text.
        statusTextViewAux1Params.setMargins((int) (Common.getFullScale() * AUX_TEXT_LEFT), (int) ((Common.getFullScale() * 7.0) + Common.getInstance().notchHeight), 0, 0);
        mStatusTextViewAux1.setLayoutParams(statusTextViewAux1Params);
        mStatusTextViewAux1.setTypeface(textFont);
        mStatusTextViewAux1.setTextSize((float) ((TEXT_SIZE * Common.getFullScale()) / getResources().getDisplayMetrics().density));

        mStatusTextViewAux2 = new TextView(context);
        this.addView(mStatusTextViewAux2);
        FrameLayout.LayoutParams statusTextViewAux2Params = new FrameLayout.LayoutParams((int) (Common.getDisplayMetrics().widthPixels - Common.getFullScale() * IMAGE_MARGIN * 2.0), (int) (Common.getFullScale() * (TEXT_SIZE + 10.0)));
        statusTextViewAux2Params.gravity = Gravity.NO_GRAVITY;
        statusTextViewAux2Params.setMargins((int) (Common.getFullScale() * AUX_TEXT_LEFT), (int) ((Common.getFullScale() * 31.0) + Common.getInstance().notchHeight), 0, 0);
        mStatusTextViewAux2.setLayoutParams(statusTextViewAux2Params);
        mStatusTextViewAux2.setTypeface(textFont);
        mStatusTextViewAux2.setTextSize((float) ((TEXT_SIZE * Common.getFullScale()) / getResources().getDisplayMetrics().density));

        mImageView = new ImageView(context);
        this.addView(mImageView);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams((int) (Common.getFullScale() * IMAGE_SIZE), (int) (Common.getFullScale() * IMAGE_SIZE));
        // The icon is anchored to the right edge and lowered by half of notchHeight.
        imageViewParams.gravity = Gravity.RIGHT;
        imageViewParams.setMargins((int) (Common.getFullScale() * IMAGE_MARGIN), (int)((Common.getFullScale() * IMAGE_MARGIN) + (Common.getInstance().notchHeight / 2)), 0, 0);
        mImageView.setLayoutParams(imageViewParams);
    }

    /**
     * textId1 is required. If textId2 is present, row one is textId1 as is and row two is textId2
     * formatted with playerName. If textId2 is absent, row one takes the formatting and row two is
     * cleared. A null aux string or a null type clears its field.
     */
    public void update(final Integer textId1, final Integer textId2, final String playerName, final String aux1, final String aux2, final String iconName, final Ball.Type type) {
        // Views may only be changed on the main thread, so the changes are posted there.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            private Integer textId1;
            private Integer textId2;
            private String playerName;
            private String aux1;
            private String aux2;
            private String iconName;
            Ball.Type type;

            // Copies the arguments into the runnable and returns it, so it can be built and posted
            // in a single expression.
            private Runnable init(Integer textId1, Integer textId2, String playerName, String aux1, String aux2, String iconName, Ball.Type type) {
                this.textId1 = textId1;
                this.textId2 = textId2;
                this.playerName = playerName;
                this.aux1 = aux1;
                this.aux2 = aux2;
                this.iconName = iconName;
                this.type = type;

                return this;
            }

            @Override
            public void run() {
                if (textId2 != null) {
                    mStatusTextView1.setText(getResources().getString(textId1));
                    if (playerName != null) {
                        // String.format inserts playerName into the format specifier of the
                        // resource string.
                        mStatusTextView2.setText(String.format(getResources().getString(textId2), playerName));
                    } else {
                        mStatusTextView2.setText(getResources().getString(textId2));
                    }
                } else {
                    if (playerName != null) {
                        mStatusTextView1.setText(String.format(getResources().getString(textId1), playerName));
                    } else {
                        mStatusTextView1.setText(getResources().getString(textId1));
                    }
                    mStatusTextView2.setText("");
                }

                if (aux1 != null) {
                    mStatusTextViewAux1.setText(aux1);
                } else {
                    mStatusTextViewAux1.setText("");
                }

                if (aux2 != null) {
                    mStatusTextViewAux2.setText(aux2);
                } else {
                    mStatusTextViewAux2.setText("");
                }

                if (type != null) {
                    // The ball and the mask are generated with the same flags. The output size is
                    // taken from the ball bitmap.
                    Bitmap ballBitmap = Common.generateScaledBitmap(Ball.Type.getResId(type), false, false);
                    Bitmap alphaMask = Common.generateScaledBitmap(R.drawable.status_ball_mask, false, false);

                    Bitmap result = Bitmap.createBitmap(ballBitmap.getWidth(), ballBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(result);
                    Paint drawingPaint = new Paint();
                    // Filtering is turned off so the copied pixels are not smoothed.
                    drawingPaint.setFilterBitmap(false);
                    canvas.drawBitmap(ballBitmap, 0.0f, 0.0f, drawingPaint);
                    // DST_IN keeps the ball pixels already drawn and multiplies their alpha by the
                    // mask's alpha. Where the mask is transparent, the icon is cut away.
                    drawingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(alphaMask, 0.0f, 0.0f, drawingPaint);
                    // Clears the transfer mode, which returns the paint to normal drawing.
                    drawingPaint.setXfermode(null);
                    mImageView.setImageBitmap(result);

                    // The composite is a separate bitmap, so both sources can be freed once
                    // drawing is done.
                    ballBitmap.recycle();
                    alphaMask.recycle();
                } else {
                    mImageView.setImageBitmap(null);
                }

                // Restarting the timer keeps each new message fully shown for FORCED_SHOW_TIME
                // before it can slide away.
                // Locked, as processFrame adds to the timer on the GL thread.
                synchronized (GameStatusView.this) {
                    mStatusMessageForcedTime = 0.0;
                }
            }
        }.init(textId1, textId2, playerName, aux1, aux2, iconName, type));
    }

    public void processFrame(Engine engine, double elapsedTime) {
        final double FORCED_SHOW_TIME = 1.5;
        final double FLOAT_SPEED = 400.0;
        final double HIDING_TIMEOUT = 2.0;

        synchronized (this) {
            mStatusMessageForcedTime += elapsedTime;
        }

        // The strip hides only when three things hold: the message has been shown for at least 1.5
        // s, the game is not over, and the player is not idle while aiming. For example, 3 s
        // without a touch in AIMING brings the strip back down. A message posted 1 s ago stays
        // visible.
        if (mStatusMessageForcedTime >= FORCED_SHOW_TIME && !(engine.getGameState() == Engine.GameState.GAME_OVER)
                && !(engine.getTouchHandler().getElapsedTimeSinceLastTouch() > HIDING_TIMEOUT && engine.getGameState() == Engine.GameState.AIMING)) {
            if (mStatusMessageOffset < ((Common.getFullScale() * Common.STATUS_BAR_HEIGHT) + Common.getInstance().notchHeight)) {
                // Moves 400 units per second. At full scale 1 and a 1/60 s frame, that is about
                // 6.7 px per frame.
                mStatusMessageOffset += elapsedTime * FLOAT_SPEED * Common.getFullScale();
            }
            // Clamps any overshoot from the last step, so the hidden position is exact.
            if (mStatusMessageOffset > ((Common.getFullScale() * Common.STATUS_BAR_HEIGHT) + Common.getInstance().notchHeight)) {
                mStatusMessageOffset = (Common.getFullScale() * Common.STATUS_BAR_HEIGHT) + Common.getInstance().notchHeight;
            }
        } else {
            // The showing branch mirrors the hiding one: it slides down at the same speed and
            // clamps at 0.
            if (mStatusMessageOffset > 0.0) {
                mStatusMessageOffset -= elapsedTime * FLOAT_SPEED * Common.getFullScale();
            }
            if (mStatusMessageOffset < 0.0) {
                mStatusMessageOffset = 0.0;
            }
        }

        // The margin must be changed on the main thread. The runnable reads mStatusMessageOffset
        // when it runs, not when it is posted.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) getLayoutParams();
                // The left margin STATUS_BAR_LEFT equals IMAGE_MARGIN * 2 from the constructor.
                viewParams.setMargins((int) (Common.getFullScale() * Common.STATUS_BAR_LEFT), (int) -mStatusMessageOffset, 0, 0);
                GameStatusView.this.setLayoutParams(viewParams);
            }
        });
    }
}
