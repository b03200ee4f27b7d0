/*
 * Checks the app's screens and stored settings under Robolectric without starting a game. It
 * covers the application object and its analytics session, the settings' default values, the rules
 * screen for each stored game type, and the about screen's link and transitions.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void appStartKeepsTheContextAndStartsFlurry() {
        // MyApplication must hold the application Robolectric created, and FlurryAgent must have
        // an active session after start-up.
        assertEquals(RuntimeEnvironment.getApplication(), MyApplication.getAppContext());
        assertTrue(FlurryAgent.isSessionActive());
    }

    @Test
    public void settingsStartAtTheirDefaults() {
        assertEquals(RuleBase.GameType.NINE_BALL, MyApplication.getGameType());
        assertEquals(PlayerBase.PlayerSetupNormal.USER_VS_CPU, MyApplication.getPlayerSetupNormal());
        assertEquals(PlayerBase.PlayerSetupSpeed.USER, MyApplication.getPlayerSetupSpeed());
        assertEquals(PlayerBase.CpuStrength.LEVEL2, MyApplication.getCpuStrength());
        assertEquals(Renderer.TableColor.GREEN, MyApplication.getTableColor());
        assertTrue(MyApplication.getCueShotEnabled());
        assertEquals("Player 1 | Player 2", MyApplication.getPlayer1Name() + " | " + MyApplication.getPlayer2Name());
        // None of these flags is set at first start.
        assertFalse(MyApplication.getUnlocked() || MyApplication.getAppTurbo() || MyApplication.getAppRated());
        // An empty name is stored and read back as is, not replaced by the default.
        MyApplication.setPlayer1Name("");
        assertEquals("", MyApplication.getPlayer1Name());
    }

    @Test
    public void rulesShowTitleAndTextOfTheStoredGameType() {
        // Each row holds the enum name, the expected title and a phrase the rules text must
        // contain.
        String[][] expected = {
                {"US_EIGHT", "8-Ball", "pot the 8-ball"},
                {"NINE_BALL", "9-Ball", "pot the 9-ball"},
                {"KILLER", "Killer", "5 lives"},
                {"SPEED", "Speed", "clear the table"}};
        for (String[] type : expected) {
            // The type is stored before the activity starts, so the screen shows the stored type.
            MyApplication.setGameType(RuleBase.GameType.valueOf(type[0]));
            RulesActivity activity = Robolectric.setupActivity(RulesActivity.class);
            assertEquals(type[1], ((TextView) activity.findViewById(R.id.title)).getText().toString());
            assertTrue(((TextView) activity.findViewById(R.id.content)).getText().toString().contains(type[2]));
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicyWithAFade() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // The privacy button must start a view intent for the policy address and enter with the
        // fade-in animation.
        activity.findViewById(R.id.privacyButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://policy-site.example/privacy-policy"), intent.getData());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // Back finishes the screen and leaves with the fade-out animation.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
