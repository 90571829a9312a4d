package net.fenrezo.xuelec2;

/**
 * Attribute arrays of the app's custom views, for obtainStyledAttributes. Each view reads its
 * attributes by position, so the order of every array is fixed by that view's code (and the ids
 * must ascend, which res/values/attrs_app.xml ensures through the names).
 */
public final class AppStyles {

    private AppStyles() {
    }

    public static final class StyleableAttrs {
        /** 0 icon, 1 title. */
        public static final int[] PayItemView = {R.attr.piv_a_icon, R.attr.piv_b_title};
        /** 0 level (default 5), 1 alternate style. */
        public static final int[] HexagonLevelView = {R.attr.hlv_a_level, R.attr.hlv_b_alternate};
        /** 0 title, 1 idle icon, 2 playing icon. */
        public static final int[] AudioPlayRoundLayout = {R.attr.aprl_a_title, R.attr.aprl_b_idleIcon,
                R.attr.aprl_c_playingIcon};
        /** 0 title. */
        public static final int[] ErrorKnowledgePointTitle = {R.attr.ekpt_a_title};
        /** 0 max height, 1 colour, 2 bar count, 3 spacing, 4 min height, 5 radius, 6 bar width, 7 reverse. */
        public static final int[] MultiRoundRectWaveView = {R.attr.mrw_a_maxHeight, R.attr.mrw_b_barColor,
                R.attr.mrw_c_barCount, R.attr.mrw_d_spacing, R.attr.mrw_e_minHeight, R.attr.mrw_f_radius,
                R.attr.mrw_g_barWidth, R.attr.mrw_h_reverse};
        /** 0 text colour, 1 text size, 2 margin. */
        public static final int[] PracticeLessonHeaderView = {R.attr.plh_a_textColor, R.attr.plh_b_textSize,
                R.attr.plh_c_margin};
        /** 0 left icon, 1 right icon, 2 title. */
        public static final int[] SettingItemView = {R.attr.siv_a_leftIcon, R.attr.siv_b_rightIcon,
                R.attr.siv_c_title};
        /** 0 first box, 1 box, 2 divider, 3 hint colour, 4 count, 5 text colour, 6 hint, 7 text size, 8 item width. */
        public static final int[] VerificationCodeView = {R.attr.vcv_a_firstBox, R.attr.vcv_b_box,
                R.attr.vcv_c_divider, R.attr.vcv_d_hintColor, R.attr.vcv_e_count, R.attr.vcv_f_textColor,
                R.attr.vcv_g_hint, R.attr.vcv_h_textSize, R.attr.vcv_i_itemWidth};
        /** 0 idle drawable, 1 playing drawable, 2 show loading. */
        public static final int[] AudioSpeakerAnimView = {R.attr.asav_a_idle, R.attr.asav_b_playing,
                R.attr.asav_c_showLoading};

        private StyleableAttrs() {
        }
    }
}
