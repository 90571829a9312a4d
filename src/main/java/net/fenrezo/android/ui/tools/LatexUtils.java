/*
 * Finds, extracts and rewrites formulas kept in the XLLatex attribute of img tags using two
 * regexes, and links formula answer boxes to a handwriting screen. bindInputInfo stores the tapped
 * box in editingText and starts the screen for a result. The hosting fragment must pass its
 * activity result to handleActivityResult, which inserts the returned image and formula into that
 * box. Only the last tapped box is remembered, so one handwriting session is tracked at a time.
 */
package net.fenrezo.android.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;

/**
 * 描述：填空里的公式：公式以 &lt;img src="图片" XLLatex="公式"/&gt; 记录。
 * 实例把公式答案的输入框设为只显示公式，点按时打开手写输入（handWrite/handWrite），结果插入该输入框。
 */
public class LatexUtils {

    public static final String LATEX_TAG = "XLLatex";
    /**
     * Request code that routes the handwriting result back to handleActivityResult.
     */
    public static final int REQUEST_CODE = 110;

    /**
     * Case-insensitive; matches from "<img" to the first ">" after it.
     */
    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the opening quote, and the backreference needs the same quote to close, so single
     * and double quotes both work. Group 2 is the formula, matched lazily up to that quote, and
     * DOTALL lets it span lines. Example: XLLatex = 'x^2' gives group 2 x^2.
     */
    private static final Pattern LATEX_ATTR = Pattern.compile(LATEX_TAG + "\\s*=\\s*([\"'])(.*?)\\1", Pattern.DOTALL);

    private final Fragment fragment;
    /**
     * The editor that opened the handwriting screen; it is set on tap and read when the result
     * arrives.
     */
    private MagicLatexEditText editingText;

    public LatexUtils(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * inputInfo：答案 id → 答案内容；内容是公式的，对应的输入框只显示公式
     */
    public void bindInputInfo(HashMap<String, String> inputInfo, HashMap<String, MagicLatexEditText> editors) {
        // If either map is null, nothing is bound.
        if (inputInfo == null || editors == null) {
            return;
        }
        for (Map.Entry<String, String> entry : inputInfo.entrySet()) {
            final MagicLatexEditText editText = editors.get(entry.getKey());
            // Only ids that have both an editor and formula content are switched; other editors
            // keep their normal behaviour.
            if (editText != null && isLatex(entry.getValue())) {
                editText.setOnlyLatex(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editingText = editText;
                        RouteUtils.create("handWrite/handWrite")
                                .setFragment(fragment)
                                .setRequestCode(REQUEST_CODE)
                                .start();
                    }
                });
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled results, missing data, and a result that arrives
        // with no tapped editor.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && editingText != null) {
            String imagePath = data.getStringExtra("LATEX_IMG");
            String latex = data.getStringExtra("LATEX_FORMULA");
            // The image path is wrapped in a new img tag, and the formula is passed to the editor
            // separately.
            editingText.insertLatexImage("<img src=\"" + imagePath + "\"/>", latex);
        }
    }

    public static boolean isLatex(String content) {
        // Null or empty content is never a formula; otherwise the result is true if an XLLatex
        // attribute appears anywhere.
        return !TextUtils.isEmpty(content) && LATEX_ATTR.matcher(content).find();
    }

    /**
     * 给内容里每个公式加上命令（放在公式前面，对整个公式生效）
     */
    public static String appendCommand(String content, String command) {
        // content and command must be non-null. Each formula keeps its quote and gets the trimmed
        // command plus a space in front, so XLLatex="x^2" with " \displaystyle " becomes
        // XLLatex="\displaystyle x^2". Spaces around the = are dropped.
        Matcher matcher = LATEX_ATTR.matcher(content);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String quote = matcher.group(1);
            // quoteReplacement stops backslashes and dollar signs in formulas from being read as
            // replacement syntax.
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    LATEX_TAG + "=" + quote + command.trim() + " " + matcher.group(2) + quote));
        }
        // Copies the text after the last match unchanged.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 带公式的 img 标签
     */
    public static List<String> findLatexParts(String contents) {
        // Keeps only the img tags in which an XLLatex attribute is found, in their original order.
        List<String> parts = new ArrayList<>();
        for (String tag : findLatexTags(contents)) {
            if (extractLatex(tag) != null) {
                parts.add(tag);
            }
        }
        return parts;
    }

    /**
     * 所有 img 标签
     */
    public static List<String> findLatexTags(String contents) {
        List<String> tags = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (TextUtils.isEmpty(contents)) {
            return tags;
        }
        Matcher matcher = IMG_TAG.matcher(contents);
        while (matcher.find()) {
            tags.add(matcher.group());
        }
        return tags;
    }

    /**
     * img 标签里的公式，没有时为 null
     */
    public static String extractLatex(String img) {
        if (img == null) {
            return null;
        }
        Matcher matcher = LATEX_ATTR.matcher(img);
        // Only the first XLLatex value in the tag is returned.
        return matcher.find() ? matcher.group(2) : null;
    }

    /**
     * Gives the same result as extractLatex.
     */
    public static String getLatexSource(String img) {
        return extractLatex(img);
    }

    /**
     * 提交用：带公式的 img 标签换成公式原文
     */
    public static String formatLatex(String content) {
        // Null or empty content is returned as given.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        Matcher matcher = IMG_TAG.matcher(content);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Each img tag becomes its formula text, and a tag without a formula is kept verbatim.
            // Example: a<img XLLatex="x^2"/>b becomes ax^2b.
            String latex = extractLatex(matcher.group());
            matcher.appendReplacement(result, Matcher.quoteReplacement(latex != null ? latex : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
