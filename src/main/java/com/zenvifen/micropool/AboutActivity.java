/*
 * Builds the about screen. onCreate loads a custom typeface from assets and applies it, with a
 * scaled text size, to each label and to the privacy-policy button. It also fills in the version
 * string and wires the button to open a web page. Both the button and onBackPressed end with a
 * fade transition.
 */
package com.zenvifen.micropool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

// ============================================================================
// AboutActivity
// ============================================================================
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Setup font
        Typeface face = Typeface.createFromAsset(getAssets(), Common.CUSTOM_FONT);

        // Title
        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setTypeface(face);
        // setTextSize(float) takes sp, so dividing base * getFullScale() by density makes the
        // drawn size about base * fullScale pixels at the default font scale. For example, 40 with
        // fullScale 1.5 on density 2 gives 30 sp, which is drawn as 60 px.
        txtTitle.setTextSize((float) ((40 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Authors Header
        TextView txtAuthorsHeader = findViewById(R.id.authorsHeader);
        txtAuthorsHeader.setTypeface(face);
        // Headers and body text use base 25 with the same pixel-targeting formula.
        txtAuthorsHeader.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Authors Content 1
        TextView txtAuthorsContent1 = findViewById(R.id.authorsContent1);
        txtAuthorsContent1.setTypeface(face);
        txtAuthorsContent1.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Authors Content 2
        TextView txtAuthorsContent2 = findViewById(R.id.authorsContent2);
        txtAuthorsContent2.setTypeface(face);
        txtAuthorsContent2.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Customer Support Header
        TextView txtCustomerSupportHeader = findViewById(R.id.customerSupportHeader);
        txtCustomerSupportHeader.setTypeface(face);
        txtCustomerSupportHeader.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Customer Support Content
        TextView txtCustomerSupportContent = findViewById(R.id.customerSupportContent);
        txtCustomerSupportContent.setTypeface(face);
        txtCustomerSupportContent.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Version
        TextView labelVersion = findViewById(R.id.version);
        labelVersion.setTypeface(face);
        labelVersion.setTextSize((float) ((25 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));
        try {
            // Flag 0 asks for no extra package details; only versionName is read from the result.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            labelVersion.setText(String.format("v%s", pInfo.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps whatever text the layout gave it.
            e.printStackTrace();
        }

        // Privacy Policy button
        AlphaButton btnPrivacyPolicy = findViewById(R.id.privacyButton);
        btnPrivacyPolicy.setTypeface(face);
        btnPrivacyPolicy.setTextSize((float) ((20 * Common.getFullScale())
                / getResources().getDisplayMetrics().density));

        // Underline privacy policy button text
        SpannableString spanString = new SpannableString(btnPrivacyPolicy.getText());
        // A single UnderlineSpan runs from index 0 to the full length, so the whole label is
        // underlined. The setText call that follows is required because the span is on the new
        // SpannableString, not on the button's own text.
        spanString.setSpan(
                new UnderlineSpan(),
                0,
                spanString.length(), 0);
        btnPrivacyPolicy.setText(spanString);


        // Privacy Policy button onClick
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

            // ----------------------------------------------------
            // onClick
            // ----------------------------------------------------
            @Override
            public void onClick(View v) {

                // ACTION_VIEW with an https Uri lets the system choose a handler such as a
                // browser; if no handler exists, startActivity throws ActivityNotFoundException,
                // which nothing here catches.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy-site.example/privacy-policy"));
                startActivity(intent);

                // Called right after startActivity so that the fade replaces the default animation
                // for this launch.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        });

        // Change the volume control mapping to affect media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed(), which finishes the activity, so the fade applies to
        // this closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
