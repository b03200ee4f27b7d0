/*
 * A Button that shows press feedback by halving its opacity while touched. Every constructor calls
 * init, which installs a touch listener that changes alpha and lets the normal click handling
 * continue.
 */
package com.zenvifen.micropool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

// ============================================================================
// AlphaButton Class
// ============================================================================
public class AlphaButton extends Button {

    /*
     * Constructors
     */
    public AlphaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphaButton(Context context) {
        super(context);
        init();
    }

    /*
     * Initialization
     */
    @SuppressLint("NewApi")
	public void init() {
        // setAlpha exists only from API 11, so older devices get a plain button with no listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

        setOnTouchListener(new OnTouchListener() {
            // --------------------------------------------------------
            // onTouch
            // --------------------------------------------------------
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, UP and CANCEL change alpha; move events leave it at 0.5 until the
                // gesture ends.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the Button still shows its
                // pressed state and fires its click listeners.
                return false;
            }
        });
    }

}
