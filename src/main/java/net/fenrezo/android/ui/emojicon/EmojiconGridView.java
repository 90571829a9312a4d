package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Arrays;

import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

/**
 * 一页表情的网格
 */
public class EmojiconGridView extends GridView {

    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiconGridView(Context context) {
        super(context);
        setNumColumns(7);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setEmojiData(Emojicon[] emojis, boolean useSystemDefault) {
        setAdapter(new EmojiconAdapter(getContext(), Arrays.asList(emojis)));
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state instanceof SavedState ? ((SavedState) state).getSuperState() : state);
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
        }
    }
}
