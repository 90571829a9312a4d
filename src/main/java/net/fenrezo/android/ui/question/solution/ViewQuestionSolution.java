/*
 * Overlay panel that shows an optional video entry and optional rich text for a solution, with two
 * answer buttons. show() stores the URL, hides each section whose input is null or empty, makes
 * the panel visible and fades it in. Every click, including a tap on the panel's own background,
 * goes to one SolutionClickListener. playVideo uses the URL stored by show, so show has to run
 * before it.
 */
package net.fenrezo.android.ui.question.solution;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.media.video.XLVideoActivity;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicImageTextView;

public class ViewQuestionSolution extends LinearLayout implements View.OnClickListener {

    private View videoContainer;
    private View contentContainer;
    private MagicImageTextView contentText;
    private View positiveButton;
    private View negativeButton;
    private SolutionClickListener clickListener;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    private Context hostContext;

    private String videoUrl;

    public ViewQuestionSolution(Context context) {
        this(context, null, 0);
    }

    public ViewQuestionSolution(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewQuestionSolution(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so view is this layout itself; it is called from the
     * three-argument constructor, which the other two delegate to.
     */
    void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_question_solution, this, true);

        setBackgroundResource(R.color.black_alpha);

        videoContainer = view.findViewById(R.id.solution_videoContainer);
        contentContainer = view.findViewById(R.id.solution_video_content_container);
        contentText = (MagicImageTextView) view.findViewById(R.id.solution_content);

        positiveButton = view.findViewById(R.id.questionSolution_positive);
        negativeButton = view.findViewById(R.id.questionSolution_negative);

        // Fade-in runs from half to full opacity and fade-out from full to 0.1, each over 300 ms.
        fadeInAnimation = new AlphaAnimation(0.5f, 1f);
        fadeInAnimation.setDuration(300);

        fadeOutAnimation = new AlphaAnimation(1f, 0.1f);
        fadeOutAnimation.setDuration(300);

        // Video playback is launched from the context that ActivityUtils.getActivity returns here
        // rather than from the view's own context.
        hostContext = ActivityUtils.getActivity(context);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        // Taps on the panel outside its clickable children reach onClick with v equal to this,
        // which counts as close.
        setOnClickListener(this);
    }

    public void setClickListener(SolutionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void playVideo() {
        // Does nothing until show has stored a non-empty URL.
        if (!TextUtils.isEmpty(videoUrl)) {
            XLVideoActivity.with(hostContext)
                    .setAutoPlay(true)
                    .play(videoUrl);
        }
    }

    public void show(String videoUrl, String content) {
        this.videoUrl = videoUrl;
        // Example: show(null, "text") hides the video area and shows the text area.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoContainer.setVisibility(VISIBLE);
        } else {
            videoContainer.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            contentContainer.setVisibility(VISIBLE);
            contentText.setMagicTextAndAlign(content);
        } else {
            contentContainer.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
        startAnimation(fadeInAnimation);
    }

    public void hide() {
        setVisibility(GONE);
        startAnimation(fadeOutAnimation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Identity is checked before ids; clicks from any other view, or with no listener set, are
        // ignored.
        if (v == this) {
            if (clickListener != null) {
                clickListener.onCloseClick();
            }
        } else if (id == R.id.questionSolution_positive) {
            if (clickListener != null) {
                clickListener.onPositiveClick();
            }
        } else if (id == R.id.questionSolution_negative) {
            if (clickListener != null) {
                clickListener.onNegativeClick();
            }
        } else if (id == R.id.solution_videoContainer) {
            if (clickListener != null) {
                clickListener.onVideoClick();
            }
        }
    }

    public interface SolutionClickListener {

        void onVideoClick();

        void onPositiveClick();

        void onNegativeClick();

        void onCloseClick();
    }
}
