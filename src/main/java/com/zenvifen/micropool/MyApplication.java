/*
 * Gives the app a process-wide Context and stores each user setting as a typed getter/setter pair
 * in a single private SharedPreferences file. onCreate saves the application context in a static
 * field and starts Flurry analytics. Every static accessor reads that field, so none of them may
 * be called before the Application's onCreate has run. Enum settings are stored as integer codes
 * and turned back into enums when read. Each getter supplies its own default for keys that have
 * never been written.
 */
package com.zenvifen.micropool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

public class MyApplication extends Application {

    /**
     * Every setting below is stored in this one preferences file. The key strings are what is
     * saved on the device, so renaming any of them makes earlier saved values unreachable and the
     * getter falls back to its default.
     */
    private static final String PREFERENCE_FILE = "com.zenvifen.micropool";
    private static final String APPTURBO = "APPTURBO";
    private static final String UNLOCKED = "UNLOCKED";
    private static final String GAME_TYPE = "GAME_TYPE";
    private static final String PLAYER_SETUP = "PLAYER_SETUP";
    private static final String PLAYER_SETUP_SPEED = "PLAYER_SETUP_SPEED";
    private static final String PLAYER_1_NAME = "PLAYER_1_NAME";
    private static final String PLAYER_2_NAME = "PLAYER_2_NAME";
    private static final String CPU_STRENGTH = "CPU_STRENGTH";
    private static final String CUE_SHOT_ENABLED = "CUE_SHOT_ENABLED";
    private static final String TABLE_COLOR = "TABLE_COLOR";
    private static final String APP_RATED = "APP_RATED";

    /**
     * Null until onCreate runs. It holds the application context rather than an Activity, so
     * keeping it for the life of the process holds no screen alive.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the analytics builder runs, so the context is already set once onCreate
        // returns.
        MyApplication.context = getApplicationContext();

        //flurry
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000L)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }


    public static boolean getAppTurbo() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        return preferences.getBoolean(APPTURBO, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread. Its boolean result is ignored,
     * so a failed write is not reported to the caller.
     */
    public static void setAppTurbo(boolean appTurbo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putBoolean(APPTURBO, appTurbo);
        editor.commit();
    }

    public static boolean getUnlocked() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // Also returns true whenever the APPTURBO flag is set. While that flag stays true,
        // setUnlocked(false) alone cannot make this return false.
        return preferences.getBoolean(UNLOCKED, false) || preferences.getBoolean(APPTURBO, false);
    }


    public static void setUnlocked(boolean unlocked) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putBoolean(UNLOCKED, unlocked);
        editor.commit();
    }

    public static RuleBase.GameType getGameType() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // The int code saved by setGameType is converted back with GameType.getValue. NINE_BALL's
        // code is the default for a fresh install. Changing the enum codes would remap values that
        // are already saved.
        return RuleBase.GameType.getValue(preferences.getInt(GAME_TYPE, RuleBase.GameType.NINE_BALL.getCode()));
    }

    public static void setGameType(RuleBase.GameType gameType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putInt(GAME_TYPE, gameType.getCode());
        editor.commit();
    }

    public static PlayerBase.PlayerSetupNormal getPlayerSetupNormal() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // Same int-code round trip as the game type, with USER_VS_CPU as the default.
        return PlayerBase.PlayerSetupNormal.getValue(preferences.getInt(PLAYER_SETUP, PlayerBase.PlayerSetupNormal.USER_VS_CPU.getCode()));
    }

    public static void setPlayerSetup(PlayerBase.PlayerSetupNormal normal) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putInt(PLAYER_SETUP, normal.getCode());
        editor.commit();
    }

    public static PlayerBase.PlayerSetupSpeed getPlayerSetupSpeed() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // The speed setup has its own key, separate from the normal setup, and defaults to USER.
        return PlayerBase.PlayerSetupSpeed.getValue(preferences.getInt(PLAYER_SETUP_SPEED, PlayerBase.PlayerSetupSpeed.USER.getCode()));
    }

    public static void setPlayerSetupSpeed(PlayerBase.PlayerSetupSpeed speed) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putInt(PLAYER_SETUP_SPEED, speed.getCode());
        editor.commit();
    }

    public static String getPlayer1Name() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // If no name has been saved, the default comes from string resources. It therefore follows
        // the resource configuration until setPlayer1Name stores a value.
        return preferences.getString(PLAYER_1_NAME, context.getResources().getString(R.string.preferences_player_1_name));
    }

    public static void setPlayer1Name(String player1Name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putString(PLAYER_1_NAME, player1Name);
        editor.commit();
    }

    public static String getPlayer2Name() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // Same fallback as player 1, using the player 2 string resource.
        return preferences.getString(PLAYER_2_NAME, context.getResources().getString(R.string.preferences_player_2_name));
    }

    public static void setPlayer2Name(String player2Name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putString(PLAYER_2_NAME, player2Name);
        editor.commit();
    }

    public static PlayerBase.CpuStrength getCpuStrength() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // The CPU strength defaults to LEVEL2's code when no value is stored.
        return PlayerBase.CpuStrength.getValue(preferences.getInt(CPU_STRENGTH, PlayerBase.CpuStrength.LEVEL2.getCode()));
    }

    public static void setCpuStrength(PlayerBase.CpuStrength cpuStrength) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putInt(CPU_STRENGTH, cpuStrength.getCode());
        editor.commit();
    }

    public static boolean getCueShotEnabled() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // Defaults to true, unlike the other boolean flags, which default to false.
        return preferences.getBoolean(CUE_SHOT_ENABLED, true);
    }

    public static void setCueShotEnabled(boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putBoolean(CUE_SHOT_ENABLED, enabled);
        editor.commit();
    }

    public static Renderer.TableColor getTableColor() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // The table colour is read back through TableColor.getValue and defaults to GREEN.
        return Renderer.TableColor.getValue(preferences.getInt(TABLE_COLOR, Renderer.TableColor.GREEN.getCode()));
    }

    public static void setTableColor(Renderer.TableColor color) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putInt(TABLE_COLOR, color.getCode());
        editor.commit();
    }

    public static boolean getAppRated() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // Stays false until setAppRated(true) is committed.
        return preferences.getBoolean(APP_RATED, false);
    }

    public static void setAppRated(boolean appRated) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).edit();
        editor.putBoolean(APP_RATED, appRated);
        editor.commit();
    }
}
