// Stand-in for the loading-button library (not served here): see README, Stand-ins.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stands in for the loading-button library's CircularProgressButton: a Button showing a progress word while working. */
public class CircularProgressButton extends Button {

    private CharSequence text;
    private boolean wasEnabled;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        if (text == null) {
            text = getText();
            wasEnabled = isEnabled();
        }
        setEnabled(false);
        // Unlike the library's button, which morphs into a spinning circle, this stub only
        // disables itself and shows a waiting word.
        setText("Please wait\u2026");
    }

    public void revertAnimation() {
        if (text == null) return;
        setText(text);
        setEnabled(wasEnabled);
        text = null;
    }

    public void stopAnimation() {
        revertAnimation();
    }
}
