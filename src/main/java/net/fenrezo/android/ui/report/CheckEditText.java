/*
 * A horizontal row with a check icon and an EditText, whose checked state follows its text. Typing
 * non-empty text checks the row, clearing the text unchecks it, and an empty row cannot be checked
 * from the icon. Every text change is sent to the ActionListener2 through onConfirmText. Every
 * accepted change in checked state is sent through onConfirmToggle under the key given to
 * setStateChangeListener. Styled attributes can preset the hint, the text and the gap between icon
 * and field.
 */
package net.fenrezo.android.ui.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class CheckEditText extends LinearLayout {
    private ViewUtils.ActionListener2 stateListener;
    private EditText editText;
    private ImageView checkIcon;
    private String optionKey;
    private boolean checked;

    public CheckEditText(Context context) {
        this(context, null, 0);
    }

    public CheckEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);


        // The child views must exist before the attributes are applied, since the hint, text and
        // spacing are all set on editText.
        initViews(context);

        TypedArray editTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckEditText);
        String holder = editTypedArray.getString(R.styleable.CheckEditText_editPlaceHolder);
        if (!TextUtils.isEmpty(holder)) {
            editText.setHint(holder);
        }
        String text = editTypedArray.getString(R.styleable.CheckEditText_checkText);
        if (!TextUtils.isEmpty(text)) {
            // No listener is attached yet, so this text is not reported anywhere, but the watcher
            // still checks the row because the text is non-empty.
            editText.setText(text);
        }
        setSpace(editTypedArray.getDimensionPixelSize(R.styleable.CheckEditText_checkBox_text_spacing, ScreenUtils.dpToPx(8.0F)));
        editTypedArray.recycle();

    }

    /**
     * The value is used directly as a pixel left margin on the field. The cast requires the
     * field's layout params to be LinearLayout.LayoutParams.
     */
    public void setSpace(int dp) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.leftMargin = dp;
        editText.setLayoutParams(layoutParams);
    }

    public void setStateChangeListener(String key, ViewUtils.ActionListener2 listener) {
        this.optionKey = key;
        this.stateListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * When text is non-empty, setText already checked the row through the watcher, and
     * updateChecked then applies the checked argument last. For example, setContent("hint", "abc",
     * false) leaves the row unchecked.
     */
    public void setContent(String hint, String text, boolean checked) {
        editText.setHint(hint);
        editText.setText(text);
        updateChecked(checked);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_check_edit_text, this, true);
        checkIcon = (ImageView) view.findViewById(R.id.checkText_icon);
        // With empty text, a tap tries to check, is rejected by updateChecked and then reports ""
        // as the text. With text present, a tap that unchecks reports false and then "", while the
        // field keeps its text.
        checkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateChecked(!checked);
                if (!checked) {
                    if (stateListener != null) {
                        stateListener.onConfirmText(optionKey, "");
                    }
                }
            }
        });
        editText = (EditText) view.findViewById(R.id.checkText_editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (stateListener != null) {
                    stateListener.onConfirmText(optionKey, s.toString());
                }
                if (TextUtils.isEmpty(s)) {
                    if (checked) {
                        updateChecked(false);
                    }
                } else {
                    if (!checked) {
                        updateChecked(true);
                    }
                }
            }
        });


    }


    /**
     * A request to check is dropped, with no icon change and no callback, while the text is empty.
     * Any other call updates the icon and notifies the listener, even when the state does not
     * change, such as unchecking a row that is already unchecked.
     */
    private void updateChecked(boolean currentState) {
        if (currentState) {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                this.checked = true;
                // 输入框不为空 才能选中
            } else {
                return;
            }
        } else {
            this.checked = false;
        }

        checkIcon.setImageResource(checked ? R.mipmap.white_hook_blue_bg : R.mipmap.gray_frame_white_bg);
        if (stateListener != null) {
            stateListener.onConfirmToggle(optionKey, checked);
        }
    }

}
