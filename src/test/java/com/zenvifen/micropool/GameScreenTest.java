/*
 * Starts games through GameTestBase and inspects GameActivity's view stack and the GameStatusView.
 * It checks which bars are stacked over the surface for each game type, the back transition, the
 * ball icon's transparency, and the status bar's top margin as a shot starts and ends.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;

/**
 * The game screen's views, and the status bar on it.
 */
public class GameScreenTest extends GameTestBase {

    @Test
    public void theSurfaceAndTheBarsAreStackedAndBackFades() {
        start(RuleBase.GameType.SPEED, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        ViewGroup layout = (ViewGroup) mActivity.mSurfaceView.getParent();
        // In the speed game the surface comes first, then the game status bar, then the bottom
        // bar.
        assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
        assertEquals(mEngine.getGameStatusView(), layout.getChildAt(1));
        assertEquals(mEngine.getBottomStatusView(), layout.getChildAt(2));
        assertEquals(AudioManager.STREAM_MUSIC, mActivity.getVolumeControlStream());

        start(RuleBase.GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        // Other game types add no bottom bar, leaving two children.
        assertEquals(2, ((ViewGroup) mActivity.mSurfaceView.getParent()).getChildCount());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(mActivity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void theStatusBarShowsTheBallIconAndSlidesAwayAndBack() {
        start(RuleBase.GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        Bitmap icon = ((BitmapDrawable) ((ImageView) mEngine.getGameStatusView().getChildAt(4)).getDrawable()).getBitmap();
        // Shifting the pixel right by 24 leaves its alpha: the corner is transparent and the
        // centre is opaque.
        assertEquals(0, icon.getPixel(0, 0) >>> 24);
        assertEquals(255, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) >>> 24);

        frames(200);
        assertEquals(0, topMargin());
        Cue cue = mModel.getCue();
        cue.setSpeed(300);
        cue.setCuePos(1.0);
        mEngine.setGameState(Engine.GameState.AIMING_SHOOTING);
        frames(150);
        // During the shot the bar is pushed up by 60 units of full scale.
        assertEquals(-(int) (Common.getFullScale() * 60.0), topMargin());
        untilAiming();
        frames(30);
        // Thirty frames after the shot ends, the bar is back in place.
        assertEquals(0, topMargin());
    }

    private int topMargin() {
        return ((FrameLayout.LayoutParams) mEngine.getGameStatusView().getLayoutParams()).topMargin;
    }
}
