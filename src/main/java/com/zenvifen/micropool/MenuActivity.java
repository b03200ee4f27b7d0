/*
 * Each setting button stores the next value of its setting through MyApplication's static getters
 * and setters, and every click then rereads all settings to relabel the buttons. The stored values
 * are the only state, and the activity keeps just the views. Labels come from string resource
 * arrays indexed by each enum's code. The two name fields write back to the stored names on every
 * edit, while the play, rules and about buttons start their screens with a fade.
 */
package com.zenvifen.micropool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

// ============================================================================
// MenuActivity
// Shows and cycles the settings that the game reads, and opens the other screens
// ============================================================================
public class MenuActivity extends Activity implements View.OnClickListener {

    private Typeface mFace;
    private TextView mGameTypeButton;
    private TextView mPlayersButton;
    private TextView mCpuStrengthButton;
    private TextView mTableColorButton;
    private TextView mCueShotButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Setup font
        mFace = Typeface.createFromAsset(getAssets(), Common.CUSTOM_FONT);

        // The font is loaded first because setupText applies it to each view it returns.
        mGameTypeButton = setupText(R.id.gameTypeButton);
        mPlayersButton = setupText(R.id.playersButton);
        mCpuStrengthButton = setupText(R.id.cpuStrengthButton);
        mTableColorButton = setupText(R.id.tableColorButton);
        mCueShotButton = setupText(R.id.cueShotButton);
        setupText(R.id.rulesButton);
        setupText(R.id.aboutButton);
        // The play button shares this listener but, unlike the others, is not restyled by
        // setupText.
        for (int id : new int[] {R.id.gameTypeButton, R.id.playersButton, R.id.cpuStrengthButton, R.id.tableColorButton,
                R.id.cueShotButton, R.id.playButton, R.id.rulesButton, R.id.aboutButton}) {
            findViewById(id).setOnClickListener(this);
        }

        // Player names are stored as entered
        EditText player1Name = (EditText) setupText(R.id.player1Name);
        // The stored name is set before the watcher is added, so filling the field does not store
        // it again.
        player1Name.setText(MyApplication.getPlayer1Name());
        player1Name.addTextChangedListener(new NameWatcher(true));
        EditText player2Name = (EditText) setupText(R.id.player2Name);
        player2Name.setText(MyApplication.getPlayer2Name());
        player2Name.addTextChangedListener(new NameWatcher(false));

        showSettings();

        // Change the volume control mapping to affect media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    // ----------------------------------------------------
    // onClick
    // Each setting button stores the next value of its setting
    // ----------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gameTypeButton:
                MyApplication.setGameType(next(MyApplication.getGameType(), RuleBase.GameType.values()));
                break;
            case R.id.playersButton:
                // The speed game has one player, so it has its own setup
                if (MyApplication.getGameType() == RuleBase.GameType.SPEED) {
                    MyApplication.setPlayerSetupSpeed(next(MyApplication.getPlayerSetupSpeed(), PlayerBase.PlayerSetupSpeed.values()));
                } else {
                    // The normal setup is read through getPlayerSetupNormal but stored with
                    // setPlayerSetup.
                    MyApplication.setPlayerSetup(next(MyApplication.getPlayerSetupNormal(), PlayerBase.PlayerSetupNormal.values()));
                }
                break;
            case R.id.cpuStrengthButton:
                MyApplication.setCpuStrength(next(MyApplication.getCpuStrength(), PlayerBase.CpuStrength.values()));
                break;
            case R.id.tableColorButton:
                MyApplication.setTableColor(next(MyApplication.getTableColor(), Renderer.TableColor.values()));
                break;
            case R.id.cueShotButton:
                MyApplication.setCueShotEnabled(!MyApplication.getCueShotEnabled());
                break;
            case R.id.playButton:
                open(GameActivity.class);
                break;
            case R.id.rulesButton:
                open(RulesActivity.class);
                break;
            case R.id.aboutButton:
                open(AboutActivity.class);
                break;
        }
        // Runs after every click, the ones that open screens too, so the labels match the stored
        // values after each click.
        showSettings();
    }

    private void showSettings() {
        mGameTypeButton.setText(MyApplication.getGameType().getLocalized());
        if (MyApplication.getGameType() == RuleBase.GameType.SPEED) {
            // The label is the entry of the resource array at the setup's code, so each code must
            // lie within that array.
            mPlayersButton.setText(getResources().getStringArray(R.array.menu_player_setups_speed)[MyApplication.getPlayerSetupSpeed().getCode()]);
        } else {
            mPlayersButton.setText(getResources().getStringArray(R.array.menu_player_setups)[MyApplication.getPlayerSetupNormal().getCode()]);
        }
        mCpuStrengthButton.setText(getResources().getStringArray(R.array.menu_cpu_strengths)[MyApplication.getCpuStrength().getCode()]);
        mTableColorButton.setText(getResources().getStringArray(R.array.menu_table_colors)[MyApplication.getTableColor().getCode()]);
        mCueShotButton.setText(MyApplication.getCueShotEnabled() ? R.string.menu_cue_shot_on : R.string.menu_cue_shot_off);
    }

    private TextView setupText(int id) {
        TextView view = findViewById(id);
        view.setTypeface(mFace);
        // The size is 25 times the full scale in pixels, divided by the density because
        // setTextSize takes scaled pixels; with a full scale of 3 and density 3 the call is
        // setTextSize(25), about 75 px at the default font scale.
        view.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));
        return view;
    }

    private void open(Class<? extends Activity> screen) {
        startActivity(new Intent(this, screen));
        // The fade is set right after starting the screen, since overridePendingTransition applies
        // to the transition just requested.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // The value after the given one, the first after the last
    private static <T extends Enum<T>> T next(T value, T[] values) {
        // With four values, ordinal 3 gives (3 + 1) % 4 = 0, the first value; values must be the
        // enum's own values() in declaration order.
        return values[(value.ordinal() + 1) % values.length];
    }

    // ============================================================================
    // NameWatcher
    // Stores a player name whenever its field changes
    // ============================================================================
    private static class NameWatcher implements TextWatcher {
        /**
         * Selects which stored name this watcher writes: player 1 when true, player 2 otherwise.
         */
        private final boolean mPlayer1;

        NameWatcher(boolean player1) {
            mPlayer1 = player1;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit is stored at once, so a cleared field stores an empty name.
            if (mPlayer1) {
                MyApplication.setPlayer1Name(s.toString());
            } else {
                MyApplication.setPlayer2Name(s.toString());
            }
        }
    }
}
