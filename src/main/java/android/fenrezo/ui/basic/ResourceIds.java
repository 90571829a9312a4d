/*
 * Groups integer resource ids as constants in nested holder classes that cannot be instantiated.
 * CustomToast uses the ToastIds as view tag keys and the Dimens with getDimensionPixelSize and
 * getDimensionPixelOffset. The styleable array lists the same values as Attrs, in the same order.
 * The index constants 0 to 7 point into that array, so changing one side requires changing the
 * other.
 */
package android.fenrezo.ui.basic;

/**
 * 所有资源的 R 的索引
 */
public final class ResourceIds {


    private ResourceIds() {

    }

    //region ProgressLoadingButtonStyleable

    public static final class ProgressLoadingButtonStyleable {
        /**
         * Order matters: each ProgressLoadingButton_ index below selects its entry. For example,
         * index 3 gives the fourth value, which equals Attrs.plb_loadingText.
         */
        public static final int[] ProgressLoadingButton = {
                2130969121,
                2130969122,
                2130969123,
                2130969124,
                2130969125,
                2130969126,
                2130969127,
                2130969128
        };
        public static final int ProgressLoadingButton_plb_anim_duration = 0;
        public static final int ProgressLoadingButton_plb_backgroundColor = 1;
        public static final int ProgressLoadingButton_plb_foregroundColor = 2;
        public static final int ProgressLoadingButton_plb_loadingText = 3;
        public static final int ProgressLoadingButton_plb_normalText = 4;
        public static final int ProgressLoadingButton_plb_normalTextColor = 5;
        public static final int ProgressLoadingButton_plb_roundRect_corner = 6;
        public static final int ProgressLoadingButton_plb_text_size = 7;

        private ProgressLoadingButtonStyleable() {
            //隐藏默认构造方法
        }
    }

    //endregion

    //region ToastIds

    public static final class ToastIds {
        /**
         * Keys for View.setTag and getTag. icon_color and icon_backGround remember the last colors
         * applied to the toast text, and is_showing marks a view whose slide-in has started and
         * not yet been dismissed.
         */
        public static final int xt_toast_icon_backGround = 2131297815;
        public static final int xt_toast_icon_color = 2131297816;
        public static final int xt_toast_is_showing = 2131297817;

        private ToastIds() {
            //隐藏默认构造方法
        }
    }

    //endregion


    //region Attrs

    public static final class Attrs {
        /**
         * Same values, in the same order, as the entries of
         * ProgressLoadingButtonStyleable.ProgressLoadingButton.
         */
        public static final int plb_anim_duration = 2130969121;
        public static final int plb_backgroundColor = 2130969122;
        public static final int plb_foregroundColor = 2130969123;
        public static final int plb_loadingText = 2130969124;
        public static final int plb_normalText = 2130969125;
        public static final int plb_normalTextColor = 2130969126;
        public static final int plb_roundRect_corner = 2130969127;
        public static final int plb_text_size = 2130969128;

        private Attrs() {
            //隐藏默认构造方法
        }
    }

    //endregion


    //region Dimens

    public static final class Dimens {
        /**
         * CustomToast reads the xt_toast_ entries for padding, line spacing, corner radius, icon
         * size and stroke, and the slide-in fallback offset.
         */
        public static final int plb_default_round_corner = 2131165421;
        public static final int plb_default_text_size = 2131165422;
        public static final int xt_toast_enter_start_x = 2131165486;
        public static final int xt_toast_icon_size = 2131165487;
        public static final int xt_toast_icon_stroke_width = 2131165488;
        public static final int xt_toast_line_space_extra = 2131165489;
        public static final int xt_toast_padding = 2131165490;
        public static final int xt_toast_right_corner = 2131165491;

        private Dimens() {
            //隐藏默认构造方法
        }
    }

    //endregion
}
