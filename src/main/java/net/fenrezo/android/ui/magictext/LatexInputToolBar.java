/*
 * Vertical toolbar that inflates toolbar_latex_input into itself and exposes three child views: a
 * LaTeX button, a choose-image button and a hide-keyboard button. Both constructors run setupView,
 * which fills the public view fields that every setter relies on. Callers toggle the visibility of
 * the LaTeX and choose-image views and attach click listeners to them.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;

public class LatexInputToolBar extends LinearLayout {
    public TextView latexView;
    public ImageView chooseImageView, hideKeyboardView;

    public LatexInputToolBar(@NonNull Context context) {
        super(context);
        setupView();

    }

    public LatexInputToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        setOrientation(VERTICAL);
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.toolbar_latex_input, this);
        latexView = (TextView) findViewById(R.id.tv_common_latex);
        hideKeyboardView = (ImageView) findViewById(R.id.iv_common_hide_keyboard);
        chooseImageView = (ImageView) findViewById(R.id.iv_common_choose_image);
        ViewUtils.setTransparentGrayBackground(latexView);
    }

    public void setNeedChooseImage(boolean need) {
        // GONE, unlike INVISIBLE, also frees the space the view took in the layout.
        chooseImageView.setVisibility(need ? VISIBLE : GONE);
    }

    public void setNeedLatex(boolean need) {
        latexView.setVisibility(need ? VISIBLE : GONE);
    }

    public void setChooseImgListener(OnClickListener listener) {
        chooseImageView.setOnClickListener(listener);
    }

    /**
     * One listener serves both the LaTeX view and the hide-keyboard view, so it has to tell them
     * apart by the View it receives.
     */
    public void setOperationClickListener(OnClickListener listener) {
        latexView.setOnClickListener(listener);
        hideKeyboardView.setOnClickListener(listener);
    }
}
