/*
 * An EditText that passes the back key, and its current text, to a listener before the input
 * method gets to handle that key.
 */
package tv.draviren.ulangotvfree.util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that reports the back key that closes its soft keyboard to an
 * {@link EditTextImeBackListener}.
 */
public class EditTextBackEvent extends AppCompatEditText {
    public static final String TAG = "EditTextBackEvent";

    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so a single press calls the listener once; with no listener
        // set, the key passes through untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, getText().toString());
        }
        // The event is still handed to super, so the back key closes the keyboard as it normally
        // would.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
