/*
 * Builds text for TextViews from HTML markup and spans. Regex helpers pull attribute values or
 * capture groups out of strings, format helpers wrap text in font, big, small or sup tags, and
 * span helpers color, resize, highlight or attach an image to parts of a CharSequence. HTML
 * strings become styled text through Html.fromHtml, either directly or through fromHtml, which
 * maps empty input to an empty result. No state is shared between the methods.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import net.fenrezo.android.common.widget2.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html操作工具
 */
public class HtmlTextUtils {
    /**
     * 从Html源码中查找指定元素中的指定属性值
     *
     * @param sourceHtml    Html源码
     * @param tag           指定元素
     * @param attributeName 指定属性
     * @return list
     */
    public static List<String> findTagAttributes(String sourceHtml, String tag, String attributeName) {
        List<String> sources = new ArrayList<>();
        // tag and attributeName go into the regex unescaped, so regex metacharacters in them act
        // as syntax. The attribute must follow whitespace, and the opening and closing quotes may
        // differ. For tag "img" and attribute "src", <img class="a" src="x.png"> yields "x.png".
        String sourceReg = "<" + tag + "[^<>]*?\\s" + attributeName + "=['\"](.*?)['\"](.*?)>";
        Pattern pattern = Pattern.compile(sourceReg);
        Matcher matcher = pattern.matcher(sourceHtml);
        while (matcher.find()) {
            sources.add(matcher.group(1));
        }
        return sources;
    }

    /**
     * 查找指定字符串中正则表达式样式匹配的内容
     *
     * @param sourceStr  指定字符串
     * @param patternStr 正则表达式样式
     * @param matchGroup 匹配到的捕获组
     * @return matchedContents
     */
    public static List<String> findMatchGroups(String sourceStr, String patternStr, int matchGroup) {
        List<String> matchedContents = new ArrayList<>(8);
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(sourceStr);
        while (matcher.find()) {
            // Matcher.group throws IndexOutOfBoundsException when matchGroup exceeds the pattern's
            // group count; a group that did not take part in a match adds null.
            matchedContents.add(matcher.group(matchGroup));
        }
        return matchedContents;
    }

    public static String wrapWithColor(String source, String colorStr) {
        String target = source;
        // With an empty source or color, the input comes back unchanged and untagged.
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(colorStr)) {
            target = String.format("<font color='%s'>%s</font>", colorStr, source);
        }
        return target;
    }

    public static String wrapWithColorLarge(String source, String color) {
        String target = source;
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(color)) {
            target = String.format("<font color='%s'><big>%s</big></font>", color, source);
        }
        return target;
    }

    public static CharSequence fromHtml(String html) {
        // Html.fromHtml is skipped for null or empty input, which yields an empty string.
        if (TextUtils.isEmpty(html)) return "";
        return Html.fromHtml(html);
    }

    public static void setHtmlText(TextView targetTextView, String htmlStr) {
        if (targetTextView == null) {
            return;
        }
        CharSequence sequence = fromHtml(htmlStr);
        if (TextUtils.isEmpty(sequence)) {
            targetTextView.setText("");
        } else {
            targetTextView.setText(sequence);
        }
    }

    public static void setSuperscriptPlus(TextView targetTextView, String source) {
        targetTextView.setText(Html.fromHtml(String.format("%s<sup>+<sup/>", source)));
    }

    public static String appendSuperscriptPlus(String source) {
        return String.format("%s<sup>+<sup/>", source);
    }

    /**
     * 利用SpannableString拼接带颜色字符串
     *
     * @param prefix     前缀
     * @param text       文本
     * @param colorInt   颜色Color数值
     * @param textSizePx 字体大小Px数值
     * @return CharSequence
     */
    public static CharSequence buildColoredSpan(String prefix, String text, @ColorInt int colorInt, int textSizePx) {
        return buildColoredSpan(prefix, text, colorInt, textSizePx, "");
    }

    public static CharSequence buildColoredSpan(String prefix, String text, @ColorInt int colorInt, int textSizePx, String last) {
        // A color of 0 or a non-positive size counts as no styling and returns plain
        // concatenation, so fully transparent black cannot be applied through this method.
        if (TextUtils.isEmpty(text) || colorInt == 0 || textSizePx <= 0) {
            return prefix + text + last;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(prefix + text + last);
        // The spans cover only text: with prefix "Price: " and text "12" they run from 7 to 9.
        // INCLUSIVE_EXCLUSIVE lets a span grow over text inserted at its start but not at its end.
        int start = prefix.length();
        int end = prefix.length() + text.length();
        spannableString.setSpan(new AbsoluteSizeSpan(textSizePx), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(colorInt), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static CharSequence buildSuffixSpan(String last, String text, @ColorInt int colorInt, int textSizePx) {
        // With an empty prefix, text comes first and last follows it unstyled.
        return buildColoredSpan("", text, colorInt, textSizePx, last);
    }

    public static CharSequence buildSmallColorText(String normalStr, String smallStr, String colorStr) {
        return Html.fromHtml(String.format("%s<font color='%s'><small>%s</small></font>", normalStr, colorStr, smallStr));
    }


    /**
     * 利用SpannableString添加带有文本的ImageSpan
     */
    public static CharSequence buildImageSpan(String text, Context context, @DrawableRes int drawableId) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(text)) {
            // Two spaces are appended and the image replaces the last one, leaving one plain space
            // between text and image. Empty text returns null, not an empty sequence.
            spannableString = new SpannableString(text + "  ");
            Drawable marker = context.getResources().getDrawable(drawableId);
            int width = marker.getMinimumWidth();
            int height = marker.getMinimumHeight();
            // Bounds are set to the drawable's minimum size, since ImageSpan draws the drawable at
            // its bounds.
            marker.setBounds(0, 0, width, height);
            spannableString.setSpan(new CenteredImageSpan(marker), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 高亮关键词，前提关键词的字符在字符串内是连续不断
     */

    public static CharSequence highlightKeyword(CharSequence fullString, String keyword, @ColorInt int colorInt, boolean ignoreCase) {
        if (TextUtils.isEmpty(fullString) || TextUtils.isEmpty(keyword)) {
            return fullString;
        }
        String fullStr = fullString.toString();
        String finalKeyword = keyword;
        if (ignoreCase) {
            // Both sides are lowercased so indexOf ignores case, while the span is still set on
            // the original text.
            fullStr = fullStr.toLowerCase();
            finalKeyword = keyword.toLowerCase();
        }
        // Only the first occurrence is highlighted.
        int start = fullStr.indexOf(finalKeyword);
        if (start < 0) {
            return fullString;
        }
        SpannableString spannableName = new SpannableString(fullString);
        spannableName.setSpan(new ForegroundColorSpan(colorInt), start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableName;
    }

}
