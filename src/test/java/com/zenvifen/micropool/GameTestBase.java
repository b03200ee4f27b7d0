/*
 * Tests call start to store the settings and open GameActivity through Robolectric, then run
 * frames through mGl. Shoot and table put the cue and balls straight into a wanted state, and
 * untilAiming runs frames until that shot is evaluated. Touch sends screen touches built from
 * table coordinates. The helpers share the activity, engine and model fields set by start.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game screen and drives it as GLSurfaceView's thread and a finger would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected GameActivity mActivity;
    protected Engine mEngine;
    protected Model mModel;
    protected GlStandIn mGl;

    protected void start(RuleBase.GameType type, PlayerBase.PlayerSetupNormal setup) {
        MyApplication.setGameType(type);
        MyApplication.setPlayerSetup(setup);
        // The speed setup follows the normal one: CPU for CPU_VS_CPU, and the user for any other
        // setup.
        MyApplication.setPlayerSetupSpeed(setup == PlayerBase.PlayerSetupNormal.CPU_VS_CPU
                ? PlayerBase.PlayerSetupSpeed.CPU : PlayerBase.PlayerSetupSpeed.USER);
        mActivity = Robolectric.setupActivity(GameActivity.class);
        mEngine = mActivity.mEngine;
        mModel = mEngine.getModel();
        mGl = new GlStandIn(mActivity);
        // A first frame, so the rule and views have run once before a test looks at them.
        mGl.frame();
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            mGl.frame();
        }
    }

    /** Runs frames until the next shot is made and evaluated, then one more for the views. */
    protected void untilAiming() {
        int i = 0;
        // At most 100 frames wait for the shot to begin, and the same counter caps the whole wait
        // at about 10000 frames.
        while (mEngine.getGameState() == Engine.GameState.AIMING && i++ < 100) {
            mGl.frame();
        }
        while (mEngine.getGameState() != Engine.GameState.AIMING && mEngine.getGameState() != Engine.GameState.GAME_OVER) {
            if (i++ > 10000) {
                fail("the shot never ended");
            }
            mGl.frame();
        }
        mGl.frame();
    }

    /** Leaves only the cue ball and the given balls on the table, the others potted before. */
    protected void table(Vector cueBall, Object... typesAndPlaces) {
        for (Ball ball : mModel.getBalls()) {
            // Potted and stopped, so no ball left from an earlier shot keeps moving.
            ball.setPotState(Ball.PotState.POTTED);
            ball.setSpeed(Vector.NULL_VECTOR);
        }
        place(Ball.Type.CUEBALL, cueBall);
        for (int i = 0; i < typesAndPlaces.length; i += 2) {
            // Arguments alternate a Ball.Type and its Vector position.
            place((Ball.Type) typesAndPlaces[i], (Vector) typesAndPlaces[i + 1]);
        }
    }

    private void place(Ball.Type type, Vector pos) {
        Ball ball = mModel.getBallByType(type);
        ball.setPotState(Ball.PotState.ON_TABLE);
        ball.setPos(pos);
    }

    /** The shooter's cue strikes towards target at the given speed. */
    protected void shoot(Vector target, double speed) {
        Cue cue = mModel.getCue();
        // Pointing the cue at target and entering AIMING_SHOOTING with the cue at position 1.0
        // strikes without the touch steps of aiming and strength setting.
        cue.setCueAngle(target.minus(mModel.getCueBall().getPos()).getAngle());
        cue.setSpeed(speed);
        cue.setCuePos(1.0);
        mEngine.setGameState(Engine.GameState.AIMING_SHOOTING);
        untilAiming();
    }

    protected void touch(int action, double x, double y) {
        // Table y grows upwards and screen y downwards, so y is flipped against the table height
        // before scaling and adding the border; y = 0 lands at the table height times the full
        // scale, plus the top border.
        mActivity.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                (float) (x * Common.getFullScale() + Common.getBorderX()),
                (float) ((Common.getTableHeight() - y) * Common.getFullScale() + Common.getBorderY()), 0));
        // The engine reads touches once a frame, so one frame runs after each touch.
        mGl.frame();
    }

    protected String status() {
        return line(0) + " | " + line(1);
    }

    protected String line(int index) {
        return ((TextView) mEngine.getGameStatusView().getChildAt(index)).getText().toString();
    }

    protected String player1() {
        return mEngine.getRule().getPlayer1().getName();
    }

    protected static ShadowSoundPool sounds() {
        // Reads SoundPlayer's static pool so tests can check the sounds played.
        return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundPlayer.class, "mSoundPool"));
    }

    protected static Vector at(double x, double y) {
        return new Vector(x, y, 0);
    }
}
