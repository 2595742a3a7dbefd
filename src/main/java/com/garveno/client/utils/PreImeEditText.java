/*
 * An EditText that sees the Back key before the soft keyboard does, so a registered listener hears
 * Back while the keyboard is still open.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PreImeEditText extends EditText {
    
    public interface OnBackButtonListener {
        public void onBackPressed();
    }

    /**
     * Holds at most one listener. It is null until setBackButtonListener is called, and each call
     * replaces the previous one.
     */
    private OnBackButtonListener backButtonListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Only the key release counts, so one press calls the listener once. Returning false
        // leaves the event unconsumed, so normal Back handling still follows.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backButtonListener != null) {
                backButtonListener.onBackPressed();
            }
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void setBackButtonListener(OnBackButtonListener listener) {
        backButtonListener = listener;
    }
}
