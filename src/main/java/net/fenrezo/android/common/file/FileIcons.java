/*
 * Turns the type codes that FileTypes.getFileType produces into drawable resource ids, with one
 * method per icon size or style. Each method is a switch on the code string: a known code picks a
 * matching drawable, and any other string falls to that method's default "other" drawable. The
 * methods cover different sets of codes, so one code can get its own icon in one method and the
 * fallback in another. Passing null throws NullPointerException, because a Java switch on a String
 * dereferences it.
 */
package net.fenrezo.android.common.file;

import net.fenrezo.android.common.R;

public class FileIcons {

    /**
     * Covers all ten codes that FileTypes assigns; for example a pdf name gives code "3302" and so
     * the small pdf drawable, while "1" for an unrecognised file goes to the default.
     */
    public static int getSmallIcon(String type) {
        int res;
        // Cases compare with String.equals, so "06" or " 6" do not match "6" and end in the
        // default.
        switch (type) {
            case "6":
                res = R.drawable.ic_filetype_image_small;
                break;
            case "4":
                res = R.drawable.ic_filetype_video_small;
                break;
            case "5":
                res = R.drawable.ic_filetype_audio_small;
                break;
            case "2":
                res = R.drawable.ic_filetype_ppt_small;
                break;
            case "3":
                res = R.drawable.ic_filetype_word_small;
                break;
            case "7":
                res = R.drawable.ic_filetype_excel_small;
                break;
            case "3302":
                res = R.drawable.ic_filetype_pdf_small;
                break;
            case "3303":
                res = R.drawable.ic_filetype_txt_small;
                break;
            case "3305":
                res = R.drawable.ic_filetype_rar_small;
                break;
            case "3304":
                res = R.drawable.ic_filetype_flash_small;
                break;
            // Reached by "1", by the empty string and by any code not listed above.
            default:
                res = R.drawable.ic_filetype_other_small;
                break;
        }
        return res;
    }

    /**
     * Covers the same codes as getSmallIcon but returns the medium drawables; the cases are in a
     * different order, which does not change the result.
     */
    public static int getMediumIcon(String type) {
        int res;
        switch (type) {
            case "6":
                res = R.drawable.ic_filetype_image_medium;
                break;
            case "4":
                res = R.drawable.ic_filetype_video_medium;
                break;
            case "5":
                res = R.drawable.ic_filetype_audio_medium;
                break;
            case "2":
                res = R.drawable.ic_filetype_ppt_medium;
                break;
            case "3":
                res = R.drawable.ic_filetype_word_medium;
                break;
            case "7":
                res = R.drawable.ic_filetype_excel_medium;
                break;
            case "3302":
                res = R.drawable.ic_filetype_pdf_medium;
                break;
            case "3304":
                res = R.drawable.ic_filetype_flash_medium;
                break;
            case "3303":
                res = R.drawable.ic_filetype_txt_medium;
                break;
            case "3305":
                res = R.drawable.ic_filetype_rar_medium;
                break;
            default:
                res = R.drawable.ic_filetype_other_medium;
                break;
        }
        return res;
    }

    /**
     * Covers the same codes again and returns the large drawables.
     */
    public static int getLargeIcon(String type) {
        int res;
        switch (type) {
            case "6":
                res = R.drawable.ic_filetype_image_large;
                break;
            case "4":
                res = R.drawable.ic_filetype_video_large;
                break;
            case "5":
                res = R.drawable.ic_filetype_audio_large;
                break;
            case "2":
                res = R.drawable.ic_filetype_ppt_large;
                break;
            case "3":
                res = R.drawable.ic_filetype_word_large;
                break;
            case "7":
                res = R.drawable.ic_filetype_excel_large;
                break;
            case "3302":
                res = R.drawable.ic_filetype_pdf_large;
                break;
            case "3303":
                res = R.drawable.ic_filetype_txt_large;
                break;
            case "3305":
                res = R.drawable.ic_filetype_rar_large;
                break;
            case "3304":
                res = R.drawable.ic_filetype_flash_large;
                break;
            default:
                res = R.drawable.ic_filetype_other_large;
                break;
        }
        return res;
    }

    /**
     * Has cases for eight codes; flash "3304" and archive "3305" have none here and get the
     * default drawable.
     */
    public static int getRyIcon(String type) {
        int res;
        switch (type) {
            case "6":
                res = R.drawable.ic_filetype_image_ry;
                break;
            case "4":
                res = R.drawable.ic_filetype_video_ry;
                break;
            case "5":
                res = R.drawable.ic_filetype_audio_ry;
                break;
            case "2":
                res = R.drawable.ic_filetype_ppt_ry;
                break;
            case "3":
                res = R.drawable.ic_filetype_word_ry;
                break;
            case "7":
                res = R.drawable.ic_filetype_excel_ry;
                break;
            case "3302":
                res = R.drawable.ic_filetype_pdf_ry;
                break;
            case "3303":
                res = R.drawable.ic_filetype_txt_small;
                break;
            default:
                res = R.drawable.ic_filetype_other_ry;
                break;
        }
        return res;
    }

    /**
     * Only image "6" and video "4" get comment-style drawables; every other code, audio and
     * documents included, gets the small "other" drawable.
     */
    public static int getCommentIcon(String type) {
        int res;
        switch (type) {
            case "6":
                res = R.drawable.ic_filetype_image_comment;
                break;
            case "4":
                res = R.drawable.ic_filetype_video_comment;
                break;
            default:
                res = R.drawable.ic_filetype_other_small;
                break;
        }
        return res;
    }

    /**
     * Has no case for image "6" or video "4", so those codes get the "other" manage drawable, as
     * unknown codes do.
     */
    public static int getManageIcon(String type) {
        int res;
        switch (type) {
            case "5":
                res = R.drawable.ic_filetype_audio_manage;
                break;
            case "2":
                res = R.drawable.ic_filetype_ppt_manage;
                break;
            case "3":
                res = R.drawable.ic_filetype_word_manage;
                break;
            case "7":
                res = R.drawable.ic_filetype_excel_manage;
                break;
            case "3302":
                res = R.drawable.ic_filetype_pdf_manage;
                break;
            case "3304":
                res = R.drawable.ic_filetype_flash_manage;
                break;
            case "3303":
                res = R.drawable.ic_filetype_txt_manage;
                break;
            case "3305":
                res = R.drawable.ic_filetype_rar_manage;
                break;
            default:
                res = R.drawable.ic_filetype_other_manage;
                break;
        }
        return res;
    }
}
