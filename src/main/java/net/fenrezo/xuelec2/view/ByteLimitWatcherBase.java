/*
 * Provides a TextWatcher with empty callbacks, so subclasses override only the one they need. It
 * also provides ByteLimitWatcher, which keeps an EditText's content within a byte count measured
 * in GBK. attach builds that watcher and registers it on the field in one step.
 */
package net.fenrezo.xuelec2.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import net.fenrezo.android.common.tools.CollectionUtils2;

public class ByteLimitWatcherBase implements TextWatcher {

    public static ByteLimitWatcher attach(int maxBytes, EditText editText) {
        ByteLimitWatcher watcher = new ByteLimitWatcher(maxBytes, editText);
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public static class ByteLimitWatcher extends ByteLimitWatcherBase {
        private int maxBytes;

        private EditText editText;

        private ByteLimitWatcher(int maxBytes, EditText editText) {
            this.maxBytes = maxBytes;
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Only insertions are checked (count > 0). A maxBytes of zero or less turns the
                // limit off.
                if (s != null && count > 0 && maxBytes > 0) {
                    String str;
                    // index is how many of the inserted characters to keep, dropping one at a time
                    // from the end of the insert. Example with maxBytes 4: typing two CJK
                    // characters after "ab" gives 6 GBK bytes, and index 1 gives "ab" plus one
                    // character at 4 bytes, so the cursor goes to 3. If even index 0 is too long,
                    // the whole insert is dropped.
                    int index = count;
                    // Shorten the inserted text until the whole content fits maxBytes in gbk
                    while (true) {
                        str = s.toString().substring(0, start + index) + s.toString().substring(start + count);
                        if (str.getBytes("gbk").length > maxBytes) {
                            index--;
                            if (index < 0) { index = 0; break; }
                        } else {
                            break;
                        }
                    }
                    // setText runs this watcher again on the shortened text, which already fits,
                    // so that second pass changes nothing.
                    if (!CollectionUtils2.isEqual(str, s.toString())) {
                        editText.setText(str);
                        editText.setSelection(index + start);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }
}
