package net.fenrezo.android.extension;

/**
 * The resource ids of the extension module under the names its callers use; each is taken from the R
 * class that aapt makes for net.fenrezo.android.extension.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class anim {
        public static final int view_alpha_in = R.anim.view_alpha_in;
        public static final int view_alpha_out = R.anim.view_alpha_out;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int shape_list_divider = R.drawable.shape_list_divider;
        public static final int transparent_gray_selector = R.drawable.transparent_gray_selector;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bt_delete_select = R.id.bt_delete_select;
        public static final int btn_docPreview_previewBtn = R.id.btn_docPreview_previewBtn;
        public static final int et_downLoad_windowFileName = R.id.et_downLoad_windowFileName;
        public static final int fl_docPreview_content = R.id.fl_docPreview_content;
        public static final int fl_resource_thumbnail = R.id.fl_resource_thumbnail;
        public static final int fr_docPreview_progressContainer = R.id.fr_docPreview_progressContainer;
        public static final int iv_docPreview_cancelProgress = R.id.iv_docPreview_cancelProgress;
        public static final int iv_docPreview_icon = R.id.iv_docPreview_icon;
        public static final int iv_folderBrowser_goNext = R.id.iv_folderBrowser_goNext;
        public static final int iv_folderBrowser_selectIcon = R.id.iv_folderBrowser_selectIcon;
        public static final int iv_resource_thumbnail = R.id.iv_resource_thumbnail;
        public static final int iv_resource_type = R.id.iv_resource_type;
        public static final int iv_video_play = R.id.iv_video_play;
        public static final int ll_docPreview_loadingContainer = R.id.ll_docPreview_loadingContainer;
        public static final int ll_folderBrowser_history = R.id.ll_folderBrowser_history;
        public static final int preview_documentLayout = R.id.preview_documentLayout;
        public static final int progressBar_docPreview = R.id.progressBar_docPreview;
        public static final int rl_content = R.id.rl_content;
        public static final int rl_folderBrowser_container = R.id.rl_folderBrowser_container;
        public static final int rv_folderBrowser_list = R.id.rv_folderBrowser_list;
        public static final int rv_folderHistory_list = R.id.rv_folderHistory_list;
        public static final int rv_option_container = R.id.rv_option_container;
        public static final int rv_pop_list = R.id.rv_pop_list;
        public static final int title_left_image = R.id.z8;
        public static final int title_right_image = R.id.title_right_image;
        public static final int title_right_text = R.id.za;
        public static final int tv_docDownload_status = R.id.tv_docDownload_status;
        public static final int tv_docPreview_fileSize = R.id.tv_docPreview_fileSize;
        public static final int tv_docPreview_name = R.id.tv_docPreview_name;
        public static final int tv_docPreview_notify = R.id.tv_docPreview_notify;
        public static final int tv_downLoad_windowCancel = R.id.tv_downLoad_windowCancel;
        public static final int tv_downLoad_windowConfirm = R.id.tv_downLoad_windowConfirm;
        public static final int tv_downLoad_windowDefaultPath = R.id.tv_downLoad_windowDefaultPath;
        public static final int tv_downLoad_windowFileSize = R.id.tv_downLoad_windowFileSize;
        public static final int tv_downLoad_windowSavePath = R.id.tv_downLoad_windowSavePath;
        public static final int tv_folderBrowser_description = R.id.tv_folderBrowser_description;
        public static final int tv_folderBrowser_title = R.id.tv_folderBrowser_title;
        public static final int tv_folderHistory_root = R.id.tv_folderHistory_root;
        public static final int tv_item_folder_history = R.id.tv_item_folder_history;
        public static final int tv_resource_name = R.id.tv_resource_name;
        public static final int tv_resource_size = R.id.tv_resource_size;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_document_preview = R.layout.activity_document_preview;
        public static final int activity_down_load_request = R.layout.activity_down_load_request;
        public static final int activity_local_folder_browser = R.layout.activity_local_folder_browser;
        public static final int document_preview_layout = R.layout.document_preview_layout;
        public static final int ext_pop_menu_bottom = R.layout.ext_pop_menu_bottom;
        public static final int ext_pop_menu_rv = R.layout.ext_pop_menu_rv;
        public static final int item_folder_history = R.layout.item_folder_history;
        public static final int item_local_folder_browser = R.layout.item_local_folder_browser;
        public static final int item_notify_resouce = R.layout.item_notify_resouce;
        public static final int item_resouce_selected = R.layout.item_resouce_selected;
        public static final int local_folder_history_layout = R.layout.local_folder_history_layout;
        public static final int open_image_select = R.layout.open_image_select;
        public static final int resource_image_select = R.layout.resource_image_select;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_filetype_excel_preview = R.mipmap.ic_filetype_excel_preview;
        public static final int ic_filetype_flash_preview = R.mipmap.ic_filetype_flash_preview;
        public static final int ic_filetype_mp3_preview = R.mipmap.ic_filetype_mp3_preview;
        public static final int ic_filetype_other_preview = R.mipmap.ic_filetype_other_preview;
        public static final int ic_filetype_pdf_preview = R.mipmap.ic_filetype_pdf_preview;
        public static final int ic_filetype_ppt_preview = R.mipmap.ic_filetype_ppt_preview;
        public static final int ic_filetype_rar_preview = R.mipmap.ic_filetype_rar_preview;
        public static final int ic_filetype_txt_preview = R.mipmap.ic_filetype_txt_preview;
        public static final int ic_filetype_word_preview = R.mipmap.ic_filetype_word_preview;

        private mipmap() {
        }
    }

    public static final class style {
        public static final int xlWindowAlphaAnimation = R.style.xlWindowAlphaAnimation;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] MaterialHeader = R.styleable.MaterialHeader;
        public static final int MaterialHeader_mhPrimaryColor = R.styleable.MaterialHeader_mhPrimaryColor;
        public static final int MaterialHeader_mhShadowColor = R.styleable.MaterialHeader_mhShadowColor;
        public static final int MaterialHeader_mhShadowRadius = R.styleable.MaterialHeader_mhShadowRadius;
        public static final int MaterialHeader_mhShowBezierWave = R.styleable.MaterialHeader_mhShowBezierWave;

        private styleable() {
        }
    }
}
