/*
 * Binds word rows where the word and its translation are shown or replaced by a mask, with a
 * checkbox mirroring that visibility, an optional audio button and an audio view given the word's
 * audio key. Visibility normally comes from each item's own isVisible flag; setForceVisible turns
 * auto-hide off so every later bind overwrites each item's flag with one shared value. Clicks on
 * the audio button and the checkbox are registered as child clicks for the owner to handle.
 */
package net.fenrezo.xuelec2.words.adapter;

import android.view.View;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.WordDTO;
import net.fenrezo.xuelec2.words.model.WordTranslationDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

public class WordAdapter extends BaseRecyclerAdapter<WordDTO, RecyclerImageHolder> {
    private static final String MASK_TEXT = "******";

    private boolean audioVisible = false;
    private boolean forceVisible = false;
    private boolean autoHide = true;

    public WordAdapter() {
        super(R.layout.cn);
    }

    @Override
    protected void convert(RecyclerImageHolder helper, WordDTO item) {
        // 关闭自动隐藏时，所有单词统一使用 forceVisible
        if (!autoHide) {
            // Writes into the model itself, so the forced value stays on the items even after
            // auto-hide is switched back on.
            item.isVisible = forceVisible;
        }

        // The phonetic symbol stays visible even when the word and translation are masked.
        helper.setText(R.id.a2l, item.isVisible ? item.content : MASK_TEXT)
                .setText(R.id.a2m, item.standardPhoneticSymbol);
        helper.setText(R.id.a2k, item.isVisible ? buildTranslationText(item) : MASK_TEXT);

        helper.getView(R.id.a2n).setVisibility(audioVisible ? View.VISIBLE : View.GONE);
        helper.addOnClickListener(R.id.a2n);

        helper.setChecked(R.id.e3, item.isVisible);
        helper.addOnClickListener(R.id.e3);

        AudioSpeakerAnimView audioAnim = helper.getView(R.id.m4);
        audioAnim.setAudioUrl(item.standardAudioKey);
    }

    /**
     * Joins translations one per line, each type key placed directly before its text: entries
     * n./cat and v./go give n.cat, a newline, then v.go. An empty list gives empty text.
     */
    private StringBuilder buildTranslationText(WordDTO item) {
        StringBuilder translationStr = new StringBuilder();
        if (!CollectionUtils2.isEmpty(item.translationList)) {
            for (int i = 0; i < item.translationList.size(); i++) {
                WordTranslationDTO translationDTO = item.translationList.get(i);
                if (i != 0) {
                    translationStr.append("\n");
                }
                translationStr.append(translationDTO.wordTypeKey).append(translationDTO.transContent);
            }
        }
        return translationStr;
    }


    public void setAudioVisible(boolean audioVisible) {
        this.audioVisible = audioVisible;
        // Redraws every row because convert reads this flag when it sets the button visibility.
        notifyDataSetChanged();
    }

    public void stopPlayback() {
        // Stops and releases the shared player only when it is playing or preparing; otherwise it
        // is left untouched.
        if (MediaPlayerManager.getInstance().isPlaying() || MediaPlayerManager.getInstance().isPreparing()) {
            MediaPlayerManager.getInstance().stop();
            MediaPlayerManager.getInstance().releasePlayer();
        }
    }

    public void setAutoHide(boolean autoHide) {
        // No redraw here; the new setting takes effect when rows are next bound.
        this.autoHide = autoHide;
    }

    public void setForceVisible(boolean forceVisible) {
        this.forceVisible = forceVisible;
        // Forcing a value always turns off auto-hide, so on the next bind the forced value applies
        // to every row.
        setAutoHide(false);
    }
}
