/*
 * Helpers for the word exercises. They pick and issue the API calls that load and submit a
 * smart-word question, show a memory-strength popup beside a view and play a right or wrong sound.
 * SmartWordArgs carries mode, type and two texts inside an Intent. Whether its alternate text is
 * non-empty decides which endpoint both the load and the submit call use and which text they send,
 * so the same args should be given to both calls.
 */
package net.fenrezo.xuelec2.words.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.model.RE_SmartWordQues;
import net.fenrezo.xuelec2.words.model.RE_SubmitResponse;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;

/**
 * 单词工具类
 */

public class WordHelper {

    /**
     * KIND_PRIMARY and KIND_SECONDARY share the value 1, so code comparing types cannot tell them
     * apart; any check for one also matches the other.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_PRIMARY = 1;
    public static final int KIND_SECONDARY = 1;
    public static final int KIND_TERTIARY = 2;
    public static final int KIND_QUATERNARY = 3;

    @NonNull
    public static XLCall<RE_SmartWordQues> loadSmartWordQuestion(@NonNull SmartWordArgs args) {
        // With a non-empty altText this calls startBookReview with it. Otherwise it calls
        // startSmartExercise with defaultText, which may itself be null or empty.
        return args.hasAltText()
                ? ApiService.api.startBookReview(args.mode, args.altText)
                : ApiService.api.startSmartExercise(args.mode, args.defaultText);
    }

    @NonNull
    public static XLCall<RE_SubmitResponse> submitSmartWord(@NonNull SmartWordArgs args,
                                                            SmartWordSubmitDTO dto) {
        // Uses the same hasAltText test as loadSmartWordQuestion, so with the same args the submit
        // goes to the book-review endpoint exactly when the question came from it.
        return args.hasAltText()
                ? ApiService.api.submitBookReview(dto, args.altText)
                : ApiService.api.submitSmartWordExercise(dto, args.defaultText);
    }

    /**
     * True only for type 2, KIND_TERTIARY.
     */
    public static boolean isSpecialType(int type) {
        return type == KIND_TERTIARY;
    }

    /**
     * 展示记忆强度
     */
    public static void showMemoryStrength(@NonNull View view, int memoryStrength) {
        // Returns without showing anything when the view's screen rectangle is unavailable.
        Rect rect = ViewUtils.getScreenRect(view);
        if (rect == null) {
            return;
        }
        Context context = view.getContext();
        View customView = View.inflate(context, R.layout.cu, null);
        TextView tvStrength = (TextView) customView.findViewById(R.id.a37);
        // The format is %s followed by a literal percent sign, so a strength of 80 gives
        // "记忆强度:80%".
        String format = String.format("记忆强度:%s%%", memoryStrength);
        tvStrength.setText(format);
        // The same UNSPECIFIED spec serves for both width and height, so the view reports its
        // natural size. That height is needed below to centre the popup.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        customView.measure(widthSpec, widthSpec);
        int measuredHeight = customView.getMeasuredHeight();
        // X offset rect.right starts the popup at the view's right edge, and the Y offset centres
        // it vertically. For example, top 100, bottom 200 and height 40 give (300 - 40) / 2 = 130,
        // so the popup spans 130 to 170 around the view's midpoint of 150.
        new CustomPopup
                .PopupBuilder(context, view)
                .setCustomView(customView)
                .setXOffset(rect.right)
                .setYOffset((rect.top + rect.bottom - measuredHeight) / 2)
                .setGravity(Gravity.LEFT | Gravity.TOP)
                .build()
                .showAtGravity();
    }

    /**
     * Does nothing for a null context. MediaPlayer.create returns null when the resource cannot be
     * prepared, and the null check then skips playback. The completion listener stops and releases
     * the player once the sound ends, and any exception is logged instead of thrown.
     */
    public static void playFeedbackSound(Context context, boolean success) {
        if (context == null) {
            return;
        }
        int resId = success ? R.raw.b : R.raw.c;
        try {
            MediaPlayer player = MediaPlayer.create(context, resId);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
        }
    }

    /**
     * Serializable so it can travel as an Intent extra under KEY_SMART_WORD; the setters return
     * this for chaining.
     */
    public static class SmartWordArgs implements Serializable {
        private static final String KEY_SMART_WORD = "PARAM_KEY_SMART_WORD";
        private int mode;
        private int type;
        private String defaultText;
        private String altText;

        @Nullable
        public static SmartWordArgs fromIntent(Intent intent) {
            if (intent != null) {
                Serializable serializable = intent.getSerializableExtra(KEY_SMART_WORD);
                if (serializable instanceof SmartWordArgs) {
                    return (SmartWordArgs) serializable;
                }
            }
            return null;
        }

        public Intent putInto(@NonNull Intent intent) {
            // Returns the same intent it was given, for chaining.
            intent.putExtra(KEY_SMART_WORD, SmartWordArgs.this);
            return intent;
        }

        public boolean isStandardType() {
            // True for type 1 or 2; because KIND_SECONDARY is also 1, it counts as standard too.
            return type == WordHelper.KIND_PRIMARY
                    || type == WordHelper.KIND_TERTIARY;
        }

        public boolean isAltTextAvailable() {
            return hasAltText();
        }

        public boolean hasAltText() {
            return !TextUtils.isEmpty(altText);
        }

        public String resolveText() {
            // Chooses by type, not by hasAltText. Type 1 gives altText even when it is empty;
            // every other type gives defaultText.
            return type == WordHelper.KIND_PRIMARY ? altText : defaultText;
        }

        public int getMode() {
            return mode;
        }

        public SmartWordArgs setMode(int mode) {
            this.mode = mode;
            return SmartWordArgs.this;
        }

        public int getType() {
            return type;
        }

        public SmartWordArgs setType(int type) {
            this.type = type;
            return SmartWordArgs.this;
        }

        public String getDefaultText() {
            return defaultText;
        }

        public SmartWordArgs setDefaultText(String defaultText) {
            this.defaultText = defaultText;
            return SmartWordArgs.this;
        }

        public String getAltText() {
            return altText;
        }

        public SmartWordArgs setAltText(String altText) {
            this.altText = altText;
            return SmartWordArgs.this;
        }
    }

}
