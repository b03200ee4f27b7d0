/*
 * Drives whole games and single arranged shots with CPU players through GameTestBase. The tests
 * check the status lines shown, who shoots next and where balls end up. Tables are arranged with
 * table, and setting the state back to AIMING makes the CPU plan again for the arranged table
 * before untilAiming runs its shot to the end.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.zenvifen.micropool.Ball.Type;
import com.zenvifen.micropool.RuleBase.GameType;

/**
 * The CPU player, and whole games between two of them.
 */
public class CpuPlayTest extends GameTestBase {

    @Test
    public void cpuAgainstCpuPlaysEachGameTypeToItsEnd() {
        String games = "";
        for (GameType type : GameType.values()) {
            start(type, PlayerBase.PlayerSetupNormal.CPU_VS_CPU);
            List<String> lines = new ArrayList<String>();
            lines.add(status());
            // Only changed status lines are kept, and each game gets at most 60000 frames to reach
            // GAME_OVER.
            for (int i = 0; i < 60000 && mEngine.getGameState() != Engine.GameState.GAME_OVER; i++) {
                mGl.frame();
                if (!status().equals(lines.get(lines.size() - 1))) {
                    lines.add(status());
                }
            }
            // One more frame lets the status view show the final result.
            mGl.frame();
            lines.add(status());
            String all = lines.toString();
            games += all;
            assertEquals(Engine.GameState.GAME_OVER, mEngine.getGameState());
            // The first line must name the breaking CPU as CPU, CPU 1 or CPU 2.
            assertTrue(all, lines.get(0).matches("CPU( 1| 2)? breaks \\| "));
            if (type == GameType.SPEED) {
                assertTrue(all, status().equals("Game over | ") || status().equals("Out of time | "));
                // The bottom bar's first child must show a positive whole number.
                String time = ((TextView) mEngine.getBottomStatusView().getChildAt(0)).getText().toString();
                assertTrue(Integer.parseInt(time) > 0);
            } else {
                assertTrue(all, status().matches(".*CPU [12] wins.*"));
            }
        }
        // Killer passes the turn at every shot.
        assertTrue(games, games.contains("'s turn"));
    }

    @Test
    public void userAgainstCpuTakeTurnsAndTheUsersWinIsPlayerWon() {
        start(GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_CPU);
        if (mEngine.getRule().getPlayer1() instanceof PlayerAi) {
            // the CPU's miss hands the table to the user
            shoot(at(284, 128), 100);
        }
        assertTrue(mEngine.getRule().getPlayer1() instanceof PlayerUser);
        assertEquals(MyApplication.getPlayer1Name(), player1());
        // A hundred idle frames must leave the user's turn in AIMING.
        frames(100);
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());

        // A miss hands it back, and the CPU shoots by itself.
        shoot(at(284, 128), 100);
        assertEquals("CPU", player1());
        frames(10);
        assertNotEquals(Engine.GameState.AIMING, mEngine.getGameState());

        // With only the 9 left ahead of the cue ball and the players switched to the user, this
        // shot must end the game as PLAYER_WON.
        table(at(100, 100), Type.TYPE_9, at(60, 60));
        mEngine.getRule().switchPlayers();
        shoot(at(60, 60), 400);
        assertEquals(RuleBase.GameResult.PLAYER_WON, mEngine.getRule().getGameResult());
    }

    @Test
    public void strongestCpuPotsAStraightShotAndBanksAndKicksOffCushions() {
        MyApplication.setCpuStrength(PlayerBase.CpuStrength.LEVEL4);
        start(GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.CPU_VS_CPU);
        table(at(100, 100), Type.TYPE_1, at(60, 60), Type.TYPE_9, at(250, 400));
        String shooter = player1();
        // aiming again at the table set up
        mEngine.setGameState(Engine.GameState.AIMING);
        // untilAiming lets the CPU aim and strike, then runs frames until the shot is evaluated.
        untilAiming();
        assertEquals(Ball.PotState.POTTED, mModel.getBallByType(Type.TYPE_1).getPotState());
        assertEquals(shooter + " continues | ", status());

        // With the pockets ahead blocked, the 1 is aimed to bank off the top cushion into the
        // bottom left corner.
        table(at(150, 120), Type.TYPE_1, at(150, 200), Type.TYPE_9, at(70, 371), Type.TYPE_2, at(244, 371),
                Type.TYPE_3, at(44, 234), Type.TYPE_4, at(237, 224));
        mEngine.setGameState(Engine.GameState.AIMING);
        // One frame is enough for the CPU to set its aim.
        mGl.frame();
        // The corner pocket mirrored in the top cushion line; aiming the 1 at this image sends it
        // off the cushion into the pocket itself.
        Vector pocket = at(36, 2 * Common.REBOUNCE_TOP - 36);
        // The expected contact point lies 22 units behind the 1 on the line from that image
        // through the ball, and the cue must point from the cue ball at it.
        Vector ghost = at(150, 200).minus(pocket.minus(at(150, 200)).normalizeMe().multi(22));
        assertEquals(ghost.minus(at(150, 120)).getAngle(), mModel.getCue().getCueAngle(), 1e-9);

        // With the 1 hidden behind the 9 and the left cushion's way blocked by the 5, the cue ball
        // is kicked off the right cushion onto the 1, which drops.
        table(at(250, 100), Type.TYPE_1, at(250, 300), Type.TYPE_9, at(250, 170), Type.TYPE_5, at(143, 150));
        shooter = player1();
        mEngine.setGameState(Engine.GameState.AIMING);
        untilAiming();
        assertEquals(Ball.PotState.POTTED, mModel.getBallByType(Type.TYPE_1).getPotState());
        assertEquals(shooter + " continues | ", status());
    }

    @Test
    public void cpuPlacesTheCueBallAfterAFoul() {
        start(GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.CPU_VS_CPU);
        // This miss must leave the next player free to move the cue ball.
        shoot(at(284, 128), 100);
        assertTrue(mEngine.getRule().getCueBallMoveEnabled());
        // By the extra frame untilAiming runs, the CPU has already moved the cue ball to another
        // valid spot and gone on to setting strength.
        assertEquals(Engine.GameState.AIMING_STRENGTH_SETTING, mEngine.getGameState());
        assertNotEquals(Common.CUE_BALL_POSITION, mModel.getCueBall().getPos());
        assertTrue(mModel.checkLocationValid(mModel.getCueBall().getPos()));
        untilAiming();
    }
}
