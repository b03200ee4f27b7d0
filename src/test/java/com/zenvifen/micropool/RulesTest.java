/*
 * Sets up positions between two users for each game type, plays one shot at a time, and checks the
 * game state, whose turn it is and the status text. player1() names the player whose turn it is.
 * shootAndSwitch therefore records shooter and opponent before the shot and expects the opponent
 * to have the turn after it, and lose() records the opponent the same way. Most scenarios pass
 * CORNER_SHOT as table's first argument and aim at a ball on NEAR_CORNER, on the diagonal toward
 * the corner pocket; FAR and other spots park balls out of the way.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;

import com.zenvifen.micropool.Ball.Type;
import com.zenvifen.micropool.RuleBase.GameType;
import com.zenvifen.micropool.RuleBase.TargetType;

/**
 * Each rule's branches, from shots set up on the table between two users.
 */
public class RulesTest extends GameTestBase {
    /**
     * NEAR_CORNER lies 40 units further along the same diagonal, so a shot aimed at it drives that
     * ball toward the corner pocket.
     */
    private static final Vector CORNER_SHOT = at(100, 100);
    private static final Vector NEAR_CORNER = at(60, 60);
    private static final Vector FAR = at(250, 400);

    /**
     * Names are read before a shot, since player1() changes with the turn.
     */
    private String mShooter;
    private String mOpponent;

    @Test
    public void nineBallScratchMissAndWrongBallGiveBallInHand() {
        start(GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(at(70, 70), Type.TYPE_1, FAR, Type.TYPE_9, at(200, 400));
        // From (70,70), a shot toward (27,27) sinks the cue ball, which is put back on the table
        // at the cue ball's start y.
        shootAndSwitch(at(27, 27), 300, "Cue ball potted");
        assertEquals(Ball.PotState.ON_TABLE, mModel.getCueBall().getPotState());
        assertEquals(Common.CUE_BALL_POSITION.mY, mModel.getCueBall().getPos().mY, 0);

        // A slow shot toward (284,128) touches nothing.
        shootAndSwitch(at(284, 128), 100, "No ball touched");

        table(at(160, 128), Type.TYPE_1, FAR, Type.TYPE_2, at(160, 250));
        // The 2-ball is hit first while the 1-ball, the lowest, sits at FAR.
        shootAndSwitch(at(160, 250), 300, "Wrong ball touched");
    }

    @Test
    public void nineBallThe9PottedLegallyWins() {
        start(GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(CORNER_SHOT, Type.TYPE_9, NEAR_CORNER);
        mShooter = player1();
        // The 9 is the only object ball, so it is also the lowest and potting it wins; between two
        // users the result is NEUTRAL.
        shoot(NEAR_CORNER, 400);
        assertEquals(Engine.GameState.GAME_OVER, mEngine.getGameState());
        assertEquals(mShooter + " wins | ", status());
        assertEquals(RuleBase.GameResult.NEUTRAL, mEngine.getRule().getGameResult());
    }

    @Test
    public void nineBallThe9PottedOnAFoulComesBack() {
        start(GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(CORNER_SHOT, Type.TYPE_1, FAR, Type.TYPE_9, NEAR_CORNER);
        // The 9 is hit first while the 1 is on the table, a foul, so the potted 9 comes back at x
        // = 160.
        shootAndSwitch(NEAR_CORNER, 400, "Wrong ball touched");
        Ball nine = mModel.getBallByType(Type.TYPE_9);
        assertEquals(Ball.PotState.ON_TABLE, nine.getPotState());
        assertEquals(160, nine.getPos().mX, 0);
    }

    @Test
    public void eightBallGroupsAreGivenByTheFirstLegalPot() {
        start(GameType.US_EIGHT, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(CORNER_SHOT, Type.TYPE_3, NEAR_CORNER, Type.TYPE_8, at(160, 300), Type.TYPE_11, FAR);
        mShooter = player1();
        // Potting the solid 3 with no groups chosen yet gives the shooter SOLID and another shot.
        shoot(NEAR_CORNER, 400);
        assertEquals(mShooter + " continues | ", status());
        assertEquals(TargetType.SOLID, mEngine.getRule().getPlayer1().getTargetType());
    }

    @Test
    public void eightBallPottingTheOtherGroupPassesTheTurn() {
        start(GameType.US_EIGHT, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        groups(TargetType.SOLID, TargetType.STRIPED);
        // Cue, 1-ball and 9-ball lie on one diagonal at (130,130), (95,95) and (60,60): the shot
        // drives the 1 into the 9, which drops though it belongs to the opponent's stripes.
        table(at(130, 130), Type.TYPE_1, at(95, 95), Type.TYPE_9, NEAR_CORNER, Type.TYPE_8, at(160, 300),
                Type.TYPE_12, FAR);
        shootAndSwitch(at(95, 95), 600, "Wrong ball potted");
        // The wrong ball stays down.
        assertEquals(Ball.PotState.POTTED, mModel.getBallByType(Type.TYPE_9).getPotState());
    }

    @Test
    public void eightBallThe8PottedEarlyLoses() {
        start(GameType.US_EIGHT, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(CORNER_SHOT, Type.TYPE_8, NEAR_CORNER, Type.TYPE_1, FAR, Type.TYPE_9, at(200, 400));
        // With no groups chosen, the 8 is not yet a target, so potting it loses.
        lose("8-ball potted too early");
    }

    @Test
    public void eightBallThe8WithTheCueBallLoses() {
        start(GameType.US_EIGHT, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        groups(TargetType.EIGHT_BALL, TargetType.STRIPED);
        table(CORNER_SHOT, Type.TYPE_8, NEAR_CORNER, Type.TYPE_9, FAR);
        // Top spin makes the cue ball follow the 8 into the pocket: a loss, even though the 8 was
        // this shooter's target.
        mModel.getCueBall().setSpinType(Ball.SpinType.TOP);
        lose("Cue ball potted");
    }

    @Test
    public void eightBallThe8PottedLegallyWins() {
        start(GameType.US_EIGHT, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        groups(TargetType.EIGHT_BALL, TargetType.STRIPED);
        table(CORNER_SHOT, Type.TYPE_8, NEAR_CORNER, Type.TYPE_9, FAR);
        mShooter = player1();
        shoot(NEAR_CORNER, 400);
        assertEquals(Engine.GameState.GAME_OVER, mEngine.getGameState());
        assertEquals(mShooter + " wins | ", status());
    }

    @Test
    public void killerFoulsCostALifeAndTouchesAreFreeUntilThePot() {
        start(GameType.KILLER, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        shootAndSwitch(at(284, 128), 100, "No ball touched");
        assertTrue(line(2).endsWith(" : 4") || line(3).endsWith(" : 4"));

        table(at(160, 128), Type.TYPE_1, at(160, 250), Type.TYPE_2, FAR);
        shootAndSwitch(at(160, 250), 150, "No ball potted");
        // Before any ball is potted, a touch without a pot costs nothing: the user who just shot,
        // now in mPlayer2, keeps 5 lives.
        assertEquals(5, (int) mEngine.getRule().mPlayer2.getLives());

        table(CORNER_SHOT, Type.TYPE_1, NEAR_CORNER, Type.TYPE_2, FAR, Type.TYPE_3, at(160, 250));
        // Potting the 1 still passes the turn; the expected text uses mPlayer2's name read before
        // the shot, which is the other user.
        shootAndSwitch(NEAR_CORNER, 400, mEngine.getRule().mPlayer2.getName() + "'s turn");
        // The potting user keeps the 4 lives left from the first foul.
        assertEquals(4, (int) mEngine.getRule().mPlayer2.getLives());

        table(at(160, 128), Type.TYPE_2, FAR, Type.TYPE_3, at(160, 250));
        shootAndSwitch(at(160, 250), 150, "No ball potted");
        // Once a ball has been potted, the same touch without a pot costs the shooter a life: 5 →
        // 4.
        assertEquals(4, (int) mEngine.getRule().mPlayer2.getLives());
    }

    @Test
    public void killerReracksAtOneBall() {
        start(GameType.KILLER, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(CORNER_SHOT, Type.TYPE_5, NEAR_CORNER);
        shoot(NEAR_CORNER, 400);
        // Potting the last object ball reracks: 15 object balls plus the cue ball.
        assertEquals(16, mModel.getOnTableBalls().size());
    }

    @Test
    public void speedFoulAddsTenSecondsAndAClearedTableEndsTheGameWithThePenaltyShown() {
        start(GameType.SPEED, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        // The shot's start is read from SystemClock, the clock the looper advances, so it matches
        // the time the game shows.
        long shotStart = SystemClock.uptimeMillis();
        shoot(at(284, 128), 100);
        assertEquals("No ball touched | ", status());
        frames(70);
        // Expected time is the seconds since the shot plus the 10-second penalty: 1.12 s elapsed
        // gives 11.12, which allows a shown value of 10 or 11.
        double seconds = (SystemClock.uptimeMillis() - shotStart) / 1000.0 + 10;
        int shown = Integer.parseInt(((TextView) mEngine.getBottomStatusView().getChildAt(0)).getText().toString());
        // The whole seconds shown may trail the exact value by up to 1.5 s.
        assertTrue(shown <= seconds && shown > seconds - 1.5);

        table(CORNER_SHOT, Type.TYPE_1, NEAR_CORNER);
        // Potting the only object ball clears the table and ends the game.
        shoot(NEAR_CORNER, 400);
        assertEquals(Engine.GameState.GAME_OVER, mEngine.getGameState());
        assertEquals("Game over | ", status());

        // The cue ball follows the last ball into the pocket: the time shown at the end has the
        // penalty.
        start(GameType.SPEED, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        table(CORNER_SHOT, Type.TYPE_1, NEAR_CORNER);
        // Top spin and a speed of 900 make the cue ball follow the last ball into the pocket, a
        // foul on the final shot.
        mModel.getCueBall().setSpinType(Ball.SpinType.TOP);
        shotStart = SystemClock.uptimeMillis();
        shoot(NEAR_CORNER, 900);
        assertEquals("Game over | ", status());
        seconds = (SystemClock.uptimeMillis() - shotStart) / 1000.0 + 10;
        shown = Integer.parseInt(((TextView) mEngine.getBottomStatusView().getChildAt(0)).getText().toString());
        assertTrue(shown + " " + seconds, shown <= seconds && shown > seconds - 1.5);
    }

    private void groups(TargetType shooter, TargetType opponent) {
        // Sets both groups directly, the first on the player whose turn it is.
        mEngine.getRule().getPlayer1().setTargetType(shooter);
        mEngine.getRule().mPlayer2.setTargetType(opponent);
    }

    /** The shot ends the shooter's turn with the given status; the opponent has the turn. */
    private void shootAndSwitch(Vector target, double speed, String message) {
        mShooter = player1();
        mOpponent = mEngine.getRule().mPlayer2.getName();
        shoot(target, speed);
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());
        assertEquals(mOpponent, player1());
        // The status text is passed as the failure message, so a wrong one is shown.
        assertTrue(status(), status().startsWith(message));
        // Checks that the two names differ, since equal names would let the turn check pass
        // without a switch.
        assertNotEquals(mShooter, mOpponent);
    }

    /** Potting the 8 at the corner loses: the opponent wins. */
    private void lose(String message) {
        mOpponent = mEngine.getRule().mPlayer2.getName();
        shoot(NEAR_CORNER, 900);
        assertEquals(Engine.GameState.GAME_OVER, mEngine.getGameState());
        assertEquals(message + " | " + mOpponent + " wins", status());
        // After the game ends, no ball in hand is left.
        assertFalse(mEngine.getRule().getCueBallMoveEnabled());
    }
}
