/*
 * Shows a preparation page that plays one track picked at random from a passed-in list of music
 * URLs, then starts a practice session on the user's click. The static start methods pack a
 * SmartWordArgs and the music list into the intent. initView reads both back, and the music list
 * drives pickRandomMusic, resumeMusic and pauseMusic through the shared MediaPlayerManager.
 * startPractice then picks one of two loaders. The loaders share the request field, so only one
 * call runs at a time. Depending on the reply, the user is passed on to SmartTestActivity or
 * SmartWordQuesActivity and this page closes.
 */
package net.fenrezo.xuelec2.words.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.helper.WordHelper.SmartWordArgs;
import net.fenrezo.xuelec2.words.model.RE_SmartTestQues;
import net.fenrezo.xuelec2.words.model.RE_SmartWordQues;
import net.fenrezo.xuelec2.words.model.WordDTO;

public class SmartWordPrepareActivity extends XLBaseActivity implements MediaPlayerManager.PlaybackListener {

    /**
     * Intent extra key for the list of candidate music URLs; buildIntent writes it and initView
     * reads it back.
     */
    private static final String MUSIC_URL_KEY = "PARAM_KEY_MUSICURL";
    private SmartWordArgs params;
    /**
     * Stays false when the list is empty or the chosen entry is empty, which turns resumeMusic and
     * pauseMusic into no-ops.
     */
    private boolean hasMusic = false;
    private String musicUrl;
    /**
     * Holds the call in flight; both loaders skip starting a new one while it is non-null, and
     * every callback path sets it back to null.
     */
    private XLCall request;

    /**
     * Type 1 stores the text as alt text and any other type stores it as default text, so the same
     * string can end up in either slot.
     */
    public static void start(Context context, int mode, int type, String text, ArrayList<String> musicUrl) {
        SmartWordArgs args = new SmartWordArgs();
        args.setMode(mode)
                .setType(type);

        if (type == 1) {
            args.setAltText(text);
        } else {
            args.setDefaultText(text);
        }

        context.startActivity(buildIntent(context, args, musicUrl));
    }

    /**
     * The result-returning starts never set a type and always send the text as alt text; the
     * Fragment overload below does the same through the fragment's context.
     */
    public static void startForResult(Activity context, int mode, String altText, ArrayList<String> musicUrl, int requestCode) {
        SmartWordArgs args = new SmartWordArgs()
                .setMode(mode)
                .setAltText(altText);

        context.startActivityForResult(buildIntent(context, args, musicUrl), requestCode);
    }

    public static void startForResult(Fragment fragment, int mode, String altText, ArrayList<String> musicUrl, int requestCode) {
        SmartWordArgs args = new SmartWordArgs()
                .setMode(mode)
                .setAltText(altText);

        fragment.startActivityForResult(buildIntent(fragment.getContext(), args, musicUrl), requestCode);
    }

    public static void start(Context context, int mode, String defaultText, ArrayList<String> musicUrl) {
        SmartWordArgs args = new SmartWordArgs();
        args.setMode(mode)
                .setDefaultText(defaultText);

        context.startActivity(buildIntent(context, args, musicUrl));
    }

    private static Intent buildIntent(Context context, SmartWordArgs args, ArrayList<String> musicUrl) {
        Intent intent = new Intent(context, SmartWordPrepareActivity.class);
        intent.putStringArrayListExtra(MUSIC_URL_KEY, musicUrl);
        // The intent returned by putInto is the one launched, so the music list and the args
        // travel together.
        return args.putInto(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bf);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        // fromIntent may yield null; initData checks for that and closes the page.
        params = SmartWordArgs.fromIntent(getIntent());
        pickRandomMusic(getIntent().getStringArrayListExtra(MUSIC_URL_KEY));
    }

    /**
     * Chooses one URL from the list and starts it, first stopping and releasing any playback that
     * is running or preparing so the new track does not overlap an old one.
     */
    private void pickRandomMusic(List<String> list) {
        if (!CollectionUtils2.isEmpty(list)) {
            int count = list.size();
            Random random = new Random();
            int rand = -1;

            // at most 10 attempts to get an index within range
            for (int i = 0; i < 10 && (rand < 0 || rand >= count); i++) {
                rand = random.nextInt(count);
            }

            // The clamp pins the index into 0..count-1; with count 3 a draw of 2 stays 2, and a
            // leftover -1 would become 0.
            rand = Math.min(Math.max(0, rand), count - 1);
            musicUrl = list.get(rand);
            hasMusic = !TextUtils.isEmpty(musicUrl);
        }

        if (hasMusic) {
            if (MediaPlayerManager.getInstance().isPlaying() || MediaPlayerManager.getInstance().isPreparing()) {
                MediaPlayerManager.getInstance().stop();
                MediaPlayerManager.getInstance().releasePlayer();
            }

            // Registering this page as listener is required by MediaPlayerManager's interface,
            // though the callbacks below do nothing.
            MediaPlayerManager.getInstance()
                    .setListener(this);

            MediaPlayerManager.getInstance().play(musicUrl);
        }


    }

    @Override
    protected void initData() {
        // Every action on this page reads params, so without them the page closes with a snackbar
        // instead.
        if (params == null) {
            finish();
            ToastUtils.createSnackbar("无效参数，请重试");
            return;
        }

        // Registers the view whose click onClick routes to startPractice.
        findClickableView(R.id.a44);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows visibility: resuming restarts the chosen track, pausing stops it and
        // releases the player.
        resumeMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMusic();
    }

    private void resumeMusic() {


        // A player that is still playing is torn down before playOrResume, which gets the same URL
        // picked in initView.
        if (hasMusic) {
            if (MediaPlayerManager.getInstance().isPlaying()) {
                MediaPlayerManager.getInstance()
                        .stop();

                MediaPlayerManager.getInstance()
                        .releasePlayer();
            }
            MediaPlayerManager.getInstance()
                    .setListener(this);
            MediaPlayerManager.getInstance().playOrResume(musicUrl);
        }
    }

    private void pauseMusic() {
        if (hasMusic) {
            MediaPlayerManager.getInstance().stop();
            MediaPlayerManager.getInstance().releasePlayer();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.a44:
                startPractice(v);
                break;
            case R.id.z8:
                finish();
                break;
        }
    }

    private void startPractice(View view) {
        // Standard type goes to the test endpoint. Otherwise mode 1 first asks for audio
        // permission and loads only if it is granted, so a refusal leaves the page as it is. Any
        // other mode loads straight away.
        if (params.isStandardType()) {
            loadTestQuestions();
        } else if (params.getMode() == 1) {
            PermissionRequester.requestAudio(view, new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean permissionGranted) {
                    if (permissionGranted) {
                        loadQuestions();
                    }
                }
            });
        } else {
            loadQuestions();
        }
    }

    private void loadQuestions() {
        showLoading();

        if (request == null) {
            request = WordHelper.loadSmartWordQuestion(params)
                    .execute(this, new HttpCallBack<RE_SmartWordQues>() {
                        @Override
                        public void onReqSuccess(RE_SmartWordQues result) {
                            // A reply without a wrapper is handled as a failure, which clears
                            // request and keeps this page open with the error snackbar.
                            if (result.wrapper == null) {
                                onReqFailed(null, null);
                                return;
                            }
                            request = null;

                            dismissLoading();
                            // Only a special finishedPostTest value opens the question page; in
                            // both branches this page then closes, so a reply with nothing left to
                            // practise just logs and exits.
                            if (WordHelper.isSpecialType(result.wrapper.finishedPostTest)) {
                                openQuesPage(result.wrapper, params);
                            } else {
                                Logger2.debugMessage("没有题目了， finishedPostTest=" + result.wrapper.finishedPostTest);
                            }

                            finish();
                        }

                        @Override
                        public void onReqFailed(String errorMessage, String errorCode) {
                            request = null;
                            dismissLoading();
                            ToastUtils.createSnackbarOrDefault(errorMessage, "获取数据失败，请重试");
                        }
                    });
        }
    }

    private void openQuesPage(@NonNull WordDTO word, @NonNull SmartWordArgs params) {
        SmartWordQuesActivity.start(this, params, word);
    }

    private void loadTestQuestions() {
        showLoading();
        if (request == null) {
            // The test request carries mode, type and the text chosen by resolveText.
            request = ApiService.api.startSmartTest(params.getMode(), params.getType(), params.resolveText())
                    .execute(this, new HttpCallBack<RE_SmartTestQues>() {
                        @Override
                        public void onReqSuccess(RE_SmartTestQues result) {
                            if (result.wrapper == null) {
                                onReqFailed(null, null);
                                return;
                            }
                            request = null;

                            dismissLoading();
                            // An empty question list keeps this page open with a snackbar;
                            // otherwise the whole wrapper goes to SmartTestActivity and this page
                            // closes.
                            if (CollectionUtils2.isEmpty(result.wrapper.allQueList)) {
                                ToastUtils.createSnackbar("没有题目");
                            } else {
                                SmartTestActivity.startWithQuestions(SmartWordPrepareActivity.this, params, result.wrapper);
                                finish();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMessage, String errorCode) {
                            request = null;
                            dismissLoading();
                            ToastUtils.createSnackbarOrDefault(errorMessage, "出题失败，请重试");
                        }
                    });
        }
    }

    /**
     * Playback events need no handling here, since this page only starts and stops the player.
     */
    @Override
    public void onPreparing() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onProgress(int currentPosition, int duration) {

    }

    @Override
    public void onPlayStopped() {

    }
}
