/*
 * Opens MenuActivity through Robolectric and checks that each button stores its next setting and
 * that a reopened menu labels the stored values. It also checks that the play, rules and about
 * buttons start their screens, and that buttons turn half transparent while pressed.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void buttonsCycleStoreAndShowEachSettingAgain() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        assertEquals("9-Ball", label(menu, R.id.gameTypeButton));
        // One click each moves 9-Ball to Killer, moves the players, CPU strength and table colour
        // one step on, and turns the cue shot off.
        menu.findViewById(R.id.gameTypeButton).performClick();
        menu.findViewById(R.id.playersButton).performClick();
        menu.findViewById(R.id.cpuStrengthButton).performClick();
        menu.findViewById(R.id.tableColorButton).performClick();
        menu.findViewById(R.id.cueShotButton).performClick();
        ((EditText) menu.findViewById(R.id.player1Name)).setText("Ann");
        ((EditText) menu.findViewById(R.id.player2Name)).setText("Bob");
        // The names typed above are stored by the fields' watchers.
        assertEquals(RuleBase.GameType.KILLER, MyApplication.getGameType());
        assertEquals(PlayerBase.PlayerSetupNormal.CPU_VS_CPU, MyApplication.getPlayerSetupNormal());
        assertEquals(PlayerBase.CpuStrength.LEVEL3, MyApplication.getCpuStrength());
        assertEquals(Renderer.TableColor.BLUE, MyApplication.getTableColor());
        assertEquals(false, MyApplication.getCueShotEnabled());
        assertEquals("Ann", MyApplication.getPlayer1Name());
        assertEquals("Bob", MyApplication.getPlayer2Name());

        MenuActivity reopened = Robolectric.setupActivity(MenuActivity.class);
        // A new menu labels the stored values, which are read from resource arrays by code, so CPU
        // strength LEVEL3 shows as level 4.
        assertEquals("Killer | CPU vs CPU | CPU level 4 | Blue table | Cue shot: off | Ann | Bob",
                label(reopened, R.id.gameTypeButton) + " | " + label(reopened, R.id.playersButton) + " | "
                        + label(reopened, R.id.cpuStrengthButton) + " | " + label(reopened, R.id.tableColorButton) + " | "
                        + label(reopened, R.id.cueShotButton) + " | " + label(reopened, R.id.player1Name) + " | "
                        + label(reopened, R.id.player2Name));

        // The speed game has its own players setting; the last game type is followed by the first.
        reopened.findViewById(R.id.gameTypeButton).performClick();
        assertEquals("Speed | Player", label(reopened, R.id.gameTypeButton) + " | " + label(reopened, R.id.playersButton));
        reopened.findViewById(R.id.playersButton).performClick();
        assertEquals(PlayerBase.PlayerSetupSpeed.CPU, MyApplication.getPlayerSetupSpeed());
        reopened.findViewById(R.id.gameTypeButton).performClick();
        assertEquals(RuleBase.GameType.US_EIGHT, MyApplication.getGameType());
    }

    @Test
    public void playRulesAndAboutOpenTheirScreens() {
        MyApplication.setGameType(RuleBase.GameType.SPEED);
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.playButton).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        // The game screen opens with a fade in.
        assertEquals(R.anim.fade_in, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());
        // Building GameActivity from the started intent picks RuleSpeed, since the engine reads
        // the stored game type.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
        assertTrue(game.mEngine.getRule() instanceof RuleSpeed);

        menu.findViewById(R.id.rulesButton).performClick();
        // Each click's started intent is read in turn to check its target class.
        assertEquals(RulesActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.aboutButton).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsAreHalfTransparentWhilePressed() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        // Each button must drop to half alpha on touch down and return to full alpha on touch up.
        for (int id : new int[] {R.id.rulesButton, R.id.playButton}) {
            View button = menu.findViewById(id);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(0.5f, button.getAlpha(), 0);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals(1f, button.getAlpha(), 0);
        }
    }

    private static String label(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }
}
