package net.fenrezo.android.media;

/**
 * The resource ids of the media module under the names its callers use; each is taken from the R class
 * that aapt makes for net.fenrezo.android.media. FileEndings holds the file-ending string arrays.
 */
public final class MediaConstants2 {

    private MediaConstants2() {
    }

    public static final class FileEndings {
        public static final int fileEndingAPK = R.array.fileEndingAPK;
        public static final int fileEndingFlash = R.array.fileEndingFlash;
        public static final int fileEndingRar = R.array.fileEndingRar;
        public static final int fileEndingText = R.array.fileEndingText;
        public static final int fileEndingWebText = R.array.fileEndingWebText;

        private FileEndings() {
        }
    }

    public static final class anim {
        public static final int view_alpha_in = R.anim.view_alpha_in;
        public static final int view_alpha_out = R.anim.view_alpha_out;

        private anim() {
        }
    }

    public static final class color {
        public static final int blue = R.color.blue;
        public static final int color757575 = R.color.color757575;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_audio_pause_big = R.drawable.ic_audio_pause_big;
        public static final int ic_audio_play_big = R.drawable.ic_audio_play_big;
        public static final int ic_audio_record = R.drawable.ic_audio_record;
        public static final int ic_audio_start = R.drawable.ic_audio_start;
        public static final int ic_audio_stop = R.drawable.ic_audio_stop;
        public static final int selector_transparent_gray_circle = R.drawable.selector_transparent_gray_circle;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_view = R.id.action_view;
        public static final int btn = R.id.btn;
        public static final int close = R.id.close;
        public static final int ib_homework_back = R.id.ib_homework_back;
        public static final int image = R.id.image;
        public static final int imagePreview_image = R.id.imagePreview_image;
        public static final int imagePreview_indicator = R.id.imagePreview_indicator;
        public static final int imagePreview_progressBar = R.id.imagePreview_progressBar;
        public static final int imagePreview_viewPager = R.id.imagePreview_viewPager;
        public static final int info_pan = R.id.info_pan;
        public static final int load_select_unit = R.id.load_select_unit;
        public static final int media_zoom_image_raw_data_state = R.id.media_zoom_image_raw_data_state;
        public static final int percent = R.id.percent;
        public static final int reset = R.id.reset;
        public static final int rl_record_all = R.id.rl_record_all;
        public static final int rv_bucketPopWindow_content = R.id.rv_bucketPopWindow_content;
        public static final int rv_homework_units = R.id.rv_homework_units;
        public static final int select_audio = R.id.select_audio;
        public static final int tabLayout_resource_select = R.id.tabLayout_resource_select;
        public static final int text = R.id.text;
        public static final int time = R.id.time;
        public static final int title_left_image = R.id.z8;
        public static final int title_right_image = R.id.title_right_image;
        public static final int title_right_text = R.id.za;
        public static final int title_text = R.id.title_text;
        public static final int tv_homework_book = R.id.tv_homework_book;
        public static final int tv_homework_change = R.id.tv_homework_change;
        public static final int tv_homework_subject = R.id.tv_homework_subject;
        public static final int upload = R.id.upload;
        public static final int vp_resource_select = R.id.vp_resource_select;
        public static final int xl_video_duration_tag = R.id.xl_video_duration_tag;
        public static final int xlab_titlebar_resource_select = R.id.xlab_titlebar_resource_select;

        private id() {
        }
    }

    public static final class layout {
        public static final int ac_download = R.layout.ac_download;
        public static final int ac_preview_audio = R.layout.ac_preview_audio;
        public static final int ac_record_audio = R.layout.ac_record_audio;
        public static final int ac_unit_select = R.layout.ac_unit_select;
        public static final int activity_image_preview = R.layout.activity_image_preview;
        public static final int activity_resource_select = R.layout.activity_resource_select;
        public static final int bucket_list_popup_window = R.layout.bucket_list_popup_window;
        public static final int fragment_image_preview = R.layout.fragment_image_preview;

        private layout() {
        }
    }

    public static final class string {
        public static final int alert_net_work_upload = R.string.alert_net_work_upload;

        private string() {
        }
    }
}
