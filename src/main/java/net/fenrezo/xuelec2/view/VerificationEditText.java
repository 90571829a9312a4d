/*
 * An EditText that reports each delete-key press to a KeyDeleteListener, whatever the field holds,
 * by wrapping the input connection the keyboard uses. VerificationCodeView relies on this because
 * it keeps this field empty, so the delete itself has no text to remove and the listener is what
 * clears a box.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class VerificationEditText extends AppCompatEditText {

    private KeyDeleteListener keyDeleteListener;

    public VerificationEditText(Context context) {
        super(context);
    }

    public VerificationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN is counted, so one press gives one callback; the event is still
            // forwarded unchanged.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (keyDeleteListener != null) {
                    keyDeleteListener.onKeyDelete();
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A keyboard may delete by calling deleteSurroundingText instead of sending a key. A
            // one-character backward delete is turned into a DEL down event so the listener fires
            // for it too.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public interface KeyDeleteListener {
        void onKeyDelete();
    }

    public void setKeyDeleteListener(KeyDeleteListener keyDeleteListener) {
        this.keyDeleteListener = keyDeleteListener;
    }
}
