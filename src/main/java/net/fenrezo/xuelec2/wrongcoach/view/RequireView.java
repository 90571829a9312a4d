/*
 * Block that shows a question's requirement: an optional title, rich content text, an audio
 * player, a note and a flow of file tiles. setData shows each part only when its input is
 * non-empty and hides it otherwise, so a reused view shows nothing left over from the previous
 * bind. bindData and setDataWithColor both go through setData.
 */
package net.fenrezo.xuelec2.wrongcoach.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.media.audio.widget.TapePlayView;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.widget.custom.XLFlowLayout;
import net.fenrezo.xuelec2.R;

public class RequireView extends LinearLayout {
    private TextView titleView;
    private MagicImageTextView contentView;
    private TapePlayView audioView;
    private XLFlowLayout resourceLayout;
    private TextView noteView;

    public RequireView(Context context) {
        this(context, null);
    }

    public RequireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Sets its own layout params, full parent width and content height, before inflating
        // layout ha into itself.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.ha, this);
        titleView = (TextView) findViewById(R.id.a4g);
        contentView = (MagicImageTextView) findViewById(R.id.a4f);
        audioView = (TapePlayView) findViewById(R.id.zk);
        noteView = (TextView) findViewById(R.id.a4j);
        resourceLayout = ((XLFlowLayout) findViewById(R.id.a8z));
    }

    public void setData(String title, String content, String audioUrl, String audioDuration, String note, List<M_Resource> mQuestionFileList) {
        if (!TextUtils.isEmpty(content)) {
            contentView.setVisibility(VISIBLE);
            contentView.setMagicTextAndAlign(content);
        } else {
            contentView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(audioUrl)) {
            audioView.setVisibility(VISIBLE);
            // The duration string is parsed with parseLongSafe and passed to the player together
            // with the URL.
            audioView.setDuration(NumberUtils.parseLongSafe(audioDuration), audioUrl);

        } else {
            audioView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(note)) {
            noteView.setVisibility(VISIBLE);
            noteView.setText(note);
        } else {
            noteView.setVisibility(GONE);
        }

        // An empty resource list also hides the note and overrides the note branch above, so a
        // note appears only when there are files. For example, note "x" with an empty list leaves
        // the note hidden.
        if (CollectionUtils2.isEmpty(mQuestionFileList)) {
            noteView.setVisibility(GONE);
            resourceLayout.setVisibility(GONE);
        } else {
            resourceLayout.setVisibility(VISIBLE);
            addResourceViews(mQuestionFileList);
        }
    }

    public void bindData(String title, String content, String audioUrl, String audioDuration, String note, List<M_Resource> mQuestionFileList) {
        setData(title, content, audioUrl, audioDuration, note, mQuestionFileList);
    }

    /**
     * The color is applied before setData, so the content is set with that color already in place.
     */
    public void setDataWithColor(String title, String content, String audioUrl, String audioDuration, String note, List<M_Resource> mQuestionFileList, @ColorInt int textColor) {
        setContentTextColor(textColor);
        setData(title, content, audioUrl, audioDuration, note, mQuestionFileList);
    }

    public void setContentTextColor(@ColorInt int color) {
        if (contentView != null) {
            contentView.setTextColor(color);
        }
    }

    /**
     * Stops playback only when the player is visible, which setData makes true only for a
     * non-empty audio URL.
     */
    public void stopAudio() {
        if (audioView.getVisibility() == VISIBLE) {
            audioView.stopPlayback();
        }
    }

    /**
     * Existing tiles are removed first so a rebind does not duplicate them. Then one
     * HomeWorkItemResourceView is added per resource, in list order.
     */
    private void addResourceViews(List<M_Resource> mQuestionFileList) {
        resourceLayout.removeAllViews();
        final int size = mQuestionFileList.size();
        for (int i = 0; i < size; i++) {
            HomeWorkItemResourceView view = new HomeWorkItemResourceView(getContext());
            view.bindResource(mQuestionFileList.get(i));
            resourceLayout.addView(view);
        }
    }
}
