/*
 * Shows the rules text for the currently selected game type, in the custom font, with the title
 * and body sizes scaled to the screen. Pressing back closes it with a fade transition.
 */
package com.zenvifen.micropool;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

public class RulesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        Typeface font = Typeface.createFromAsset(getAssets(), Common.CUSTOM_FONT);

        TextView titleView = findViewById(R.id.title);
        titleView.setTypeface(font);
        // The size is multiplied by the full scale and divided by the display density, because
        // setTextSize takes scaled units. For example, a full scale of 2.0 at density 2.0 gives
        // 40.
        titleView.setTextSize((float) (40 * Common.getFullScale() / getResources().getDisplayMetrics().density));

        TextView contentView = findViewById(R.id.content);
        contentView.setTypeface(font);
        contentView.setTextSize((float) (25 * Common.getFullScale() / getResources().getDisplayMetrics().density));

        RuleBase.GameType gameType = MyApplication.getGameType();
        titleView.setText(gameType.getLocalized());
        // With no default branch, any other game type keeps the body text from the layout.
        switch (gameType) {
        case US_EIGHT:
            contentView.setText("The target is to pot the 8-ball with a legal shot. A shot is legal if a ball in the selected group (solid or striped)  is touched first and the cueball does not pot. Player must pot all balls of his group before potting the 8-ball. The player's group is selected in the beginning of the game with the first legal pot. If no ball is potted, then the other player continues. Illegal shots result in ball-in-hand: the other player is allowed to put the cueball to the desired location.");
            break;
        case NINE_BALL:
            contentView.setText("The target is to pot the 9-ball legally. A shot is legal if the lowest ranked ball is touched first while the cueball does not pot. If no ball is potted, then the other player continues. Illegal shots result in ball-in-hand: the other player is allowed to put the cueball to the desired location.");
            break;
        case KILLER:
            contentView.setText("Players start with 5 lives. Each player makes exactly one shot, then the other player continues. If player makes an illegal shot or does not pot a ball legally, then a life is lost. A shot is legal if any balls are touched and the cueball does not pot. If there was no legal pot yet in the game, then potting is not compulsory. The game is over if one of the players loses all lives.");
            break;
        case SPEED:
            contentView.setText("The target is to clear the table as fast as possible. It is a one player game only. Illegal shots result in a 10 seconds penalty. A shot is illegal if no ball is touched or the cueball pots.");
            break;
        }

        // The volume keys then adjust the music stream, which is the stream SoundPlayer plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
