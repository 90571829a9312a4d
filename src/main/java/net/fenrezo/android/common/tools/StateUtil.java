package net.fenrezo.android.common.tools;

public class StateUtil {
    /**
     * The server's task states: 0 not finished, 1 finished (RE_MyMissionInfo.STATE_FINISH).
     */
    public static final int STATE_FINISH = 1;

    public static boolean isFinished(int state) {
        return state == STATE_FINISH;
    }
}
