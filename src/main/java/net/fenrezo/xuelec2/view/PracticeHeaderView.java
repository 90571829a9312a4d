/*
 * Header card that fetches the user's mission exercise list and summarises it, showing either the
 * number of pending missions with the first pending one, or an all-done notice with the first
 * mission. loadData stores the click listener and issues the request tied to a LifecycleOwner. The
 * callback fills the texts and icons, and each of the three buttons reports the currently shown
 * mission back to that listener. Visibility calls on this view are redirected to the inner content
 * layout, which stays hidden until data arrives and is hidden again on failure or an empty list.
 */
package net.fenrezo.xuelec2.view;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.sys.model.RE_MyMissionInfo;

public class PracticeHeaderView extends LinearLayout implements View.OnClickListener {
    public PracticeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public PracticeHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PracticeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private TextView badgeCountView;
    private TextView titleView;
    private TextView startButton;
    private TextView subjectView;
    private TextView unitView;
    private TextView goButton;

    private ImageView doneIcon;
    private ImageView closeIcon;
    private LinearLayout contentLayout;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.d1, this);

        badgeCountView = (TextView) findViewById(R.id.a3w);
        titleView = (TextView) findViewById(R.id.a3v);
        startButton = (TextView) findViewById(R.id.a3t);
        subjectView = (TextView) findViewById(R.id.a3y);
        unitView = (TextView) findViewById(R.id.a3x);
        goButton = (TextView) findViewById(R.id.a3u);
        doneIcon = (ImageView) findViewById(R.id.ml);
        closeIcon = (ImageView) findViewById(R.id.mm);
        contentLayout = (LinearLayout) findViewById(R.id.py);

        startButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        ViewUtils.setTransparentGrayBackground(startButton);

        // Runs after contentLayout is found because the override below touches it; the outer view
        // stays visible and only the card hides.
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the inner layout changes and the header view keeps its own visibility, so callers
        // hiding this view hide only its content.
        contentLayout.setVisibility(visibility);
    }

    private RE_MyMissionInfo.WrapperBean currentWrapper;
    private WrapperClickListener listener;

    public void loadData(LifecycleOwner lifecycleOwner, WrapperClickListener listener) {
        this.listener = listener;
        ApiService.api.getMissionExerciseList().request(lifecycleOwner, new HttpCallBack<RE_MyMissionInfo>() {
            @Override
            public void onReqSuccess(RE_MyMissionInfo result) {
                updateHeader(result);
            }

            private void updateHeader(RE_MyMissionInfo result) {
                // An empty list hides the card; currentWrapper keeps whatever an earlier load set.
                if (CollectionUtils2.isEmpty(result.wrapper)) {
                    contentLayout.setVisibility(GONE);
                } else {
                    contentLayout.setVisibility(VISIBLE);
                    int index = 0;

                    int count = 0;
                    // pending missions have state 0; index ends at the first one
                    for (int i = result.wrapper.size() - 1; i >= 0; i--) {
                        // Counts pending missions; e.g. states [1,0,1,0] give count 2 and index 1.
                        if (result.wrapper.get(i).state == 0) {
                            index = i;
                            count++;
                        }
                    }
                    if (count > 0) {
                        // The badge shows the pending count, and the card shows the earliest
                        // pending mission with its goal.
                        currentWrapper = result.wrapper.get(index);
                        badgeCountView.setVisibility(VISIBLE);
                        badgeCountView.setText(String.valueOf(count));
                        titleView.setText("条待完成任务");
                        subjectView.setText(String.format("%s | %s"
                                , result.wrapper.get(index).subjectName
                                , result.wrapper.get(index).bookName));
                        unitView.setText(String.format("%s 做到%s"
                                , result.wrapper.get(index).unitName
                                , result.wrapper.get(index).goalName));

                        doneIcon.setVisibility(View.GONE);
                        goButton.setVisibility(VISIBLE);
                    } else {
                        // With nothing pending the first mission is shown, the go button becomes
                        // INVISIBLE so it keeps its space, and the done icon appears.
                        currentWrapper = result.wrapper.get(0);
                        badgeCountView.setVisibility(View.GONE);
                        titleView.setText("所有任务都已完成");
                        subjectView.setText(String.format("%s | %s"
                                , result.wrapper.get(0).subjectName
                                , result.wrapper.get(0).bookName));
                        unitView.setText(String.format("%s %s"
                                , result.wrapper.get(0).unitName
                                , result.wrapper.get(0).goalName));

                        doneIcon.setVisibility(View.VISIBLE);
                        goButton.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorCode, String errorMessage) {
                // On failure the card is hidden, and earlier content and currentWrapper are left
                // in place.
                contentLayout.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // currentWrapper stays null until a load succeeds with a non-empty list, so the
            // listener may be handed null; the clicked view tells start, go and close apart.
            listener.onWrapperClick(v,currentWrapper);
        }
    }

    public interface WrapperClickListener{
        void onWrapperClick(View v,RE_MyMissionInfo.WrapperBean wrapperBean);
    }
}
