package com.zenvifen.micropool;

import android.app.Activity;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The game screen: the table drawn by the Renderer on a GLSurfaceView, with the status bars on
 * top of it.
 */
public class GameActivity extends Activity {

    static {
        // The native ball renderer
        System.loadLibrary("micropool");
    }

    Engine mEngine;
    Renderer mRenderer;
    GLSurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GameStatusView keeps its text below the notch
        DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getWindowManager().getDefaultDisplay().getCutout() : null;
        if (cutout != null) {
            Common.getInstance().notchHeight = cutout.getSafeInsetTop();
        }

        GameStatusView gameStatusView = new GameStatusView(this);
        BottomStatusView bottomStatusView = new BottomStatusView(this);
        mEngine = new Engine(gameStatusView, bottomStatusView);
        mRenderer = new Renderer(mEngine);

        mSurfaceView = new GLSurfaceView(this);
        mSurfaceView.setRenderer(mRenderer);
        // Touches go straight to the touch handler, which the engine reads once a frame.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mEngine.getTouchHandler().touchDown(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mEngine.getTouchHandler().touchMove(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mEngine.getTouchHandler().touchUp();
                        break;
                }
                return true;
            }
        });

        FrameLayout layout = new FrameLayout(this);
        layout.addView(mSurfaceView);
        layout.addView(gameStatusView);
        // Only the speed game keeps time
        if (MyApplication.getGameType() == RuleBase.GameType.SPEED) {
            layout.addView(bottomStatusView);
        }
        setContentView(layout);

        // Change the volume control mapping to affect media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
