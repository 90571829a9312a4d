package net.fenrezo.xuelec2.question.fragment;

import android.os.Bundle;

import net.fenrezo.xuelec2.sys.login.PracticeStatFragment;

/**
 * One mission's practice history: the challenge list of PracticeStatFragment, asked for by the
 * mission's id. The history screen has no place for the title and state, so they stay unused.
 */
public class PracticeHistoryFragment extends PracticeStatFragment {

    public static PracticeHistoryFragment newInstance(String missionId, String title, int missionState) {
        PracticeHistoryFragment fragment = new PracticeHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LESSON_ID_KEY, missionId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
