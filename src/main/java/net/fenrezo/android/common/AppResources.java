package net.fenrezo.android.common;

/**
 * The resource ids of this module under the nested names its callers use. Each field is taken from
 * the R class that aapt makes for net.fenrezo.android.common.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class Anim {
        public static final int view_alpha_out = R.anim.view_alpha_out;

        private Anim() {
        }
    }

    public static final class Color2 {
        public static final int Grey_300 = R.color.Grey_300;
        public static final int gray_darkest = R.color.gray_darkest;
        public static final int orange = R.color.orange;
        public static final int orange_dark = R.color.orange_dark;

        private Color2() {
        }
    }

    public static final class Dimen {
        public static final int md_title_bar_custom_view_width = R.dimen.md_title_bar_custom_view_width;
        public static final int md_title_bar_height = R.dimen.md_title_bar_height;

        private Dimen() {
        }
    }

    public static final class Drawable2 {
        public static final int ic_share_circle = R.drawable.ic_share_circle;
        public static final int icon_arrow_down_black = R.drawable.icon_arrow_down_black;
        public static final int icon_practice_level1 = R.drawable.icon_practice_level1;
        public static final int icon_practice_level1_big = R.drawable.icon_practice_level1_big;
        public static final int icon_practice_level2 = R.drawable.icon_practice_level2;
        public static final int icon_practice_level2_big = R.drawable.icon_practice_level2_big;
        public static final int icon_practice_level3 = R.drawable.icon_practice_level3;
        public static final int icon_practice_level3_big = R.drawable.icon_practice_level3_big;
        public static final int icon_practice_level4 = R.drawable.icon_practice_level4;
        public static final int icon_practice_level4_big = R.drawable.icon_practice_level4_big;
        public static final int icon_practice_level5 = R.drawable.icon_practice_level5;
        public static final int icon_practice_level5_big = R.drawable.icon_practice_level5_big;
        public static final int icon_practice_level6 = R.drawable.icon_practice_level6;
        public static final int icon_practice_level6_big = R.drawable.icon_practice_level6_big;

        private Drawable2() {
        }
    }

    public static final class DrawableIds {
        public static final int selector_square_fcfcfc = R.drawable.selector_square_fcfcfc;

        private DrawableIds() {
        }
    }

    public static final class Drawables {
        public static final int selector_transparent_gray_circle = R.drawable.selector_transparent_gray_circle;

        private Drawables() {
        }
    }

    public static final class Id {
        public static final int android_alert_content = R.id.android_alert_content;
        public static final int android_alert_content_layout = R.id.android_alert_content_layout;
        public static final int android_alert_image = R.id.android_alert_image;
        public static final int android_alert_negative_btn = R.id.android_alert_negative_btn;
        public static final int android_alert_positive_btn = R.id.android_alert_positive_btn;
        public static final int android_alert_title = R.id.android_alert_title;
        public static final int frameLayout_webView_progressBar = R.id.frameLayout_webView_progressBar;
        public static final int iv_close_solution_vip = R.id.iv_close_solution_vip;
        public static final int iv_enterItem_icon = R.id.iv_enterItem_icon;
        public static final int iv_enterItem_text = R.id.iv_enterItem_text;
        public static final int ll_container_share = R.id.ll_container_share;
        public static final int ll_copyShare_enterLayout = R.id.ll_copyShare_enterLayout;
        public static final int ll_dialog_bottom_menu = R.id.ll_dialog_bottom_menu;
        public static final int ll_option_container = R.id.ll_option_container;
        public static final int ll_qq_friend_share = R.id.ll_qq_friend_share;
        public static final int ll_qzone_share = R.id.ll_qzone_share;
        public static final int ll_share_enterLayout = R.id.ll_share_enterLayout;
        public static final int ll_share_in = R.id.ll_share_in;
        public static final int ll_share_out = R.id.ll_share_out;
        public static final int ll_weibo_share = R.id.ll_weibo_share;
        public static final int ll_wx_circle_share = R.id.ll_wx_circle_share;
        public static final int ll_wx_friend_share = R.id.ll_wx_friend_share;
        public static final int ll_xl_space_share = R.id.ll_xl_space_share;
        public static final int lv_pop_menu_list = R.id.lv_pop_menu_list;
        public static final int pb_share = R.id.pb_share;
        public static final int sv_dialog_bottom_menu = R.id.sv_dialog_bottom_menu;
        public static final int title_left_image = R.id.z8;
        public static final int title_left_text = R.id.z9;
        public static final int title_right_image = R.id.title_right_image;
        public static final int title_right_text = R.id.za;
        public static final int title_text = R.id.title_text;
        public static final int tv_confirm_solution_vip = R.id.tv_confirm_solution_vip;
        public static final int tv_count_solution_vip = R.id.tv_count_solution_vip;
        public static final int tv_expired_solution_vip = R.id.tv_expired_solution_vip;
        public static final int tv_item_pop_menu = R.id.tv_item_pop_menu;
        public static final int tv_share_cancel = R.id.tv_share_cancel;
        public static final int tv_title_cancel = R.id.tv_title_cancel;
        public static final int tv_title_share = R.id.tv_title_share;
        public static final int view_red_point = R.id.view_red_point;
        public static final int webView = R.id.webView;

        private Id() {
        }
    }

    public static final class id {
        public static final int head_arrowImageView = R.id.head_arrowImageView;
        public static final int head_progressBar = R.id.head_progressBar;
        public static final int head_tipsTextView = R.id.head_tipsTextView;
        public static final int ll_arrow_container = R.id.ll_arrow_container;
        public static final int load_more_view = R.id.load_more_view;
        public static final int loading_layout = R.id.loading_layout;
        public static final int loading_progressbar = R.id.loading_progressbar;
        public static final int loading_text = R.id.loading_text;

        private id() {
        }
    }

    public static final class Layout2 {
        public static final int activity_share = R.layout.activity_share;
        public static final int activity_xltext_copy_share = R.layout.activity_xltext_copy_share;
        public static final int alert_android_style_new = R.layout.alert_android_style_new;
        public static final int co_share_list = R.layout.co_share_list;
        public static final int dialog_bottom_menu = R.layout.dialog_bottom_menu;
        public static final int fragment_common_web_view = R.layout.fragment_common_web_view;
        public static final int fragment_place_holder = R.layout.fragment_place_holder;
        public static final int pop_menu_bottom = R.layout.pop_menu_bottom;
        public static final int pop_menu_bottom_item = R.layout.pop_menu_bottom_item;
        public static final int pop_menu_list = R.layout.pop_menu_list;
        public static final int pop_menu_list_item = R.layout.pop_menu_list_item;
        public static final int share_enter_item_view = R.layout.share_enter_item_view;
        public static final int view_actionbar_left_right_btn = R.layout.view_actionbar_left_right_btn;
        public static final int vip_intro_buy_layout = R.layout.vip_intro_buy_layout;

        private Layout2() {
        }
    }

    public static final class layout2 {
        public static final int view_pulllist_footer = R.layout.view_pulllist_footer;
        public static final int view_recycle_pulllist_header = R.layout.view_recycle_pulllist_header;

        private layout2() {
        }
    }

    public static final class Str {
        public static final int alert_load_fail = R.string.alert_load_fail;
        public static final int notify_Loading = R.string.notify_Loading;
        public static final int notify_network_error = R.string.notify_network_error;
        public static final int permission_audio = R.string.permission_audio;
        public static final int permission_button = R.string.permission_button;
        public static final int permission_camera = R.string.permission_camera;
        public static final int permission_cameraRecordAudio = R.string.permission_cameraRecordAudio;
        public static final int permission_internet = R.string.permission_internet;
        public static final int permission_location = R.string.permission_location;
        public static final int permission_storage = R.string.permission_storage;
        public static final int permission_wifi = R.string.permission_wifi;

        private Str() {
        }
    }

    public static final class string {
        public static final int pull_to_refresh_done_label = R.string.pull_to_refresh_done_label;
        public static final int pull_to_refresh_footer_refreshing_label = R.string.pull_to_refresh_footer_refreshing_label;
        public static final int pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;
        public static final int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
        public static final int pull_to_refresh_release_label = R.string.pull_to_refresh_release_label;

        private string() {
        }
    }

    public static final class Style {
        public static final int xlWindowAlphaAnimation = R.style.xlWindowAlphaAnimation;

        private Style() {
        }
    }

    public static final class Styleable {
        public static final int[] ShareEnterItemView = R.styleable.ShareEnterItemView;
        public static final int ShareEnterItemView_siv_icon_src_res = R.styleable.ShareEnterItemView_siv_icon_src_res;
        public static final int ShareEnterItemView_siv_text = R.styleable.ShareEnterItemView_siv_text;
        public static final int[] XLActionbarLayout = R.styleable.XLActionbarLayout;
        public static final int XLActionbarLayout_extendToStatusBar = R.styleable.XLActionbarLayout_extendToStatusBar;
        public static final int XLActionbarLayout_titleBackgroundUseRipple = R.styleable.XLActionbarLayout_titleBackgroundUseRipple;
        public static final int XLActionbarLayout_titleButtonBackground = R.styleable.XLActionbarLayout_titleButtonBackground;
        public static final int XLActionbarLayout_titleGravity = R.styleable.XLActionbarLayout_titleGravity;
        public static final int XLActionbarLayout_titleLeftImage = R.styleable.XLActionbarLayout_titleLeftImage;
        public static final int XLActionbarLayout_titleLeftText = R.styleable.XLActionbarLayout_titleLeftText;
        public static final int XLActionbarLayout_titleRightImage = R.styleable.XLActionbarLayout_titleRightImage;
        public static final int XLActionbarLayout_titleRightText = R.styleable.XLActionbarLayout_titleRightText;
        public static final int XLActionbarLayout_titleText = R.styleable.XLActionbarLayout_titleText;
        public static final int XLActionbarLayout_titleTextColorSelector = R.styleable.XLActionbarLayout_titleTextColorSelector;
        public static final int[] XLSpinnerTextView = R.styleable.XLSpinnerTextView;
        public static final int XLSpinnerTextView_default_text = R.styleable.XLSpinnerTextView_default_text;
        public static final int XLSpinnerTextView_empty_text = R.styleable.XLSpinnerTextView_empty_text;
        public static final int XLSpinnerTextView_menu_height = R.styleable.XLSpinnerTextView_menu_height;
        public static final int XLSpinnerTextView_menu_shift_x = R.styleable.XLSpinnerTextView_menu_shift_x;
        public static final int XLSpinnerTextView_menu_shift_y = R.styleable.XLSpinnerTextView_menu_shift_y;
        public static final int[] XLTabLayoutV2 = R.styleable.XLTabLayoutV2;
        public static final int XLTabLayoutV2_tab_indicator_color = R.styleable.XLTabLayoutV2_tab_indicator_color;
        public static final int XLTabLayoutV2_tab_indicator_height = R.styleable.XLTabLayoutV2_tab_indicator_height;
        public static final int XLTabLayoutV2_text_bg_normal_color = R.styleable.XLTabLayoutV2_text_bg_normal_color;
        public static final int XLTabLayoutV2_text_bg_selected_color = R.styleable.XLTabLayoutV2_text_bg_selected_color;
        public static final int XLTabLayoutV2_text_normal_color = R.styleable.XLTabLayoutV2_text_normal_color;
        public static final int XLTabLayoutV2_text_selected_color = R.styleable.XLTabLayoutV2_text_selected_color;
        public static final int XLTabLayoutV2_text_size = R.styleable.XLTabLayoutV2_text_size;
        public static final int XLTabLayoutV2_xlTab_width = R.styleable.XLTabLayoutV2_xlTab_width;

        private Styleable() {
        }
    }

    public static final class StyleIds {
        public static final int bottomMenuDialog = R.style.bottomMenuDialog;

        private StyleIds() {
        }
    }
}
