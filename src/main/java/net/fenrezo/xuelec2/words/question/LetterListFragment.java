/*
 * Letter grid screen. A fixed array of drawable ids from resources fills the recycler, while a
 * network request supplies the letter data behind it. Tapping the image at position i plays the
 * audio of sequenceLetters[i], so the resource array and the server list are matched by position
 * only. Two buttons open SmartSentenceLetterActivity with the random letter list; they are shown
 * once that list arrives non-empty and hidden after a failed load. A single AudioPlayer is created
 * on the first tap, reused afterwards and released in onDestroy.
 */
package net.fenrezo.xuelec2.words.question;

import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.audio.AudioPlayer;
import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.activity.SmartSentenceLetterActivity;
import net.fenrezo.xuelec2.words.model.LetterBean;
import net.fenrezo.xuelec2.words.model.RE_LetterList;

public class LetterListFragment extends XLBaseFragment implements StatusView.ReloadListener {

    public static LetterListFragment newInstance() {
        return new LetterListFragment();
    }

    private XLRecyclerView recyclerView;
    private ImageView leftButton;
    private ImageView rightButton;

    @Override
    protected int getLayoutId() {
        return R.layout.br;
    }

    @Override
    protected void initViews() {
        recyclerView = (XLRecyclerView) findView(R.id.uy);
        leftButton = (ImageView) findClickableView(R.id.m5);
        rightButton = (ImageView) findClickableView(R.id.m6);

        // Resource ids must be loaded before the recycler is set up, because loadLetters later
        // hands them to the loader as the list data.
        loadResourceIds();
        setupRecycler();
    }

    private List<Integer> resourceIds;

    /**
     * Copies every id out of the typed array, then recycles it. An entry without a resource id
     * becomes 0.
     */
    private void loadResourceIds() {
        TypedArray ta = getResources().obtainTypedArray(R.array.n);
        resourceIds = new ArrayList<>(ta.length());
        for (int i = 0; i < ta.length(); i++) {
            resourceIds.add(ta.getResourceId(i, 0));
        }
        ta.recycle();
    }

    private RecyclerLoader listController;

    private void setupRecycler() {
        // Each item is just a drawable id. The image view is bound and registered for child
        // clicks, so taps come back through the listener below with the adapter position.
        BaseRecyclerAdapter<Integer, RecyclerImageHolder> recyclerAdapter = new BaseRecyclerAdapter<Integer, RecyclerImageHolder>(R.layout.cb) {
            @Override
            protected void convert(RecyclerImageHolder holder, @DrawableRes Integer integer) {
                holder.setImageResource(R.id.m7, integer);
                holder.addOnClickListener(R.id.m7);
            }
        };
        recyclerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.m7:
                        // The position is looked up in sequenceLetters, not in the adapter's id
                        // list. The tap is ignored when the lookup gives null or the letter has no
                        // audio key.
                        LetterBean letter = CollectionUtils2.getItem(sequenceLetters, position);
                        if (letter == null || TextUtils.isEmpty(letter.audioKey)) {
                            return;
                        }
                        playAudio(letter.audioKey);
                        break;
                }
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setErrorReloadListener(this);

        // The loader wraps the recycler and the adapter; loadLetters reports each success and
        // failure to it.
        listController = new RecyclerLoader(recyclerView, recyclerAdapter, this);
    }

    @Override
    public void initData() {
        loadLetters();
    }

    /**
     * Final and reused: it is cleared on every successful response, so the buttons always launch
     * with the latest list.
     */
    private final List<LetterBean> randomLetters = new ArrayList<>();

    private List<LetterBean> sequenceLetters;

    private void loadLetters() {
        listController.load(ApiService.api.getLetterList(), new HttpCallBack() {
            @Override
            public void onReqSuccess(Object o) {
                handleLetters((RE_LetterList) o);
            }

            public void handleLetters(RE_LetterList letters) {
                // Because of the clear, a response without a wrapper leaves no random letters and
                // keeps the previous sequenceLetters. An empty random list leaves the buttons'
                // visibility unchanged.
                randomLetters.clear();

                if (letters.wrapper != null) {
                    sequenceLetters = letters.wrapper.sequenceLetterList;

                    if (!CollectionUtils2.isEmpty(letters.wrapper.randomLetterList)) {
                        randomLetters.addAll(letters.wrapper.randomLetterList);
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }

                // The adapter always receives the local resource ids, whatever the server
                // returned; only the audio lookup depends on the response.
                listController.onDataLoaded(resourceIds);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                // A failed load hides both buttons. The error view's reload calls loadLetters
                // again through onReloadFromError.
                listController.showError(errorMessage);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onEvent(String eventKey, Object object) {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both buttons pass the same random list and differ only in the number handed to the
        // activity: 1 for R.id.m6 and 2 for R.id.m5.
        switch (v.getId()) {
            case R.id.m6:
                SmartSentenceLetterActivity.start(getContext(), 1, randomLetters);
                break;
            case R.id.m5:
                SmartSentenceLetterActivity.start(getContext(), 2, randomLetters);
                break;
        }
    }

    @Override
    public void onReloadFromError() {
        loadLetters();
    }

    private AudioPlayer audioPlayer;

    private void playAudio(String url) {
        // The player and its empty listener are built once; later taps set a new source on the
        // same player and call play again.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(new MediaPlayerManager.PlaybackListener() {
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
                public void onPlayStopped() {

                }

                @Override
                public void onProgress(int i, int i1) {

                }

                @Override
                public void onPreparing() {

                }
            });
        }
        audioPlayer.setSource(url);
        audioPlayer.play();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player lets a later playAudio build a fresh one.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
