package com.zenvifen.micropool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher, as a user would: the menu's own buttons set
 * the game type (-Dgame=US_EIGHT, NINE_BALL, KILLER or SPEED) and CPU against CPU, Play opens the
 * game screen, and GlStandIn plays it until GAME_OVER, printing each line of the status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Intent launcher = MyApplication.getAppContext().getPackageManager().getLaunchIntentForPackage("com.zenvifen.micropool");
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity menu = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        String gameType = System.getProperty("game", "NINE_BALL");
        for (int i = 0; i < 4 && !MyApplication.getGameType().name().equals(gameType); i++) {
            menu.findViewById(R.id.gameTypeButton).performClick();
        }
        TextView players = menu.findViewById(R.id.playersButton);
        for (int i = 0; i < 3 && !players.getText().toString().startsWith("CPU"); i++) {
            players.performClick();
        }
        System.out.println(((TextView) menu.findViewById(R.id.gameTypeButton)).getText() + ", " + players.getText());

        menu.findViewById(R.id.playButton).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        GlStandIn gl = new GlStandIn(game);
        String shown = "";
        for (int frame = 0; frame < 200000 && game.mEngine.getGameState() != Engine.GameState.GAME_OVER; frame++) {
            gl.frame();
            String line = text(game.mEngine.getGameStatusView());
            if (!line.equals(shown)) {
                shown = line;
                System.out.println(shown);
            }
        }
        gl.frame();
        System.out.println(text(game.mEngine.getGameStatusView()) + "  " + game.mEngine.getGameState());
        if (MyApplication.getGameType() == RuleBase.GameType.SPEED) {
            System.out.println("Time: " + text(game.mEngine.getBottomStatusView()));
        }
    }

    private static String text(ViewGroup bar) {
        String text = "";
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).length() > 0) {
                text = text + (text.isEmpty() ? "" : "  ") + ((TextView) bar.getChildAt(i)).getText();
            }
        }
        return text;
    }
}
