package net.fenrezo.android.ui.magictext;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.question.M_Question;

/**
 * 描述：混编文本的工具。
 * 题目内容里的空（三个及以上的下划线）换成输入框占位图 &lt;img src="FENREZOAndroidInput_标记_宽度"/&gt;，
 * 标记是答案 id（没有答案时是空的序号），宽度是像素。
 */
public class MagicTextUtils {

    public static final String INPUT_FLAG = "FENREZOAndroidInput_";
    private static final Pattern SPACE_PLACEHOLDER = Pattern.compile("_{3,}");

    /** 输入框占位的默认宽度 */
    public static final int DEFAULT_INPUT_WIDTH = ScreenUtils.dpToPx(60f);
    /** 占位与图片的默认高度 */
    public static final int MEDIUM_SIZE = ScreenUtils.dpToPx(24f);
    /** 加载中/失败图片的宽度 */
    public static final int LARGE_SIZE = ScreenUtils.dpToPx(96f);
    /** 输入框右侧图标的宽度 */
    public static final int ICON_SIZE = ScreenUtils.dpToPx(20f);

    private static final int CHAR_WIDTH = ScreenUtils.spToPx(16f);

    /**
     * 占位图 src 去掉前缀后按 "_" 拆分：[标记, 宽度]；不是占位图时为空数组
     */
    public static String[] splitParts(String src) {
        if (TextUtils.isEmpty(src) || !src.contains(INPUT_FLAG)) {
            return new String[0];
        }
        return src.substring(src.indexOf(INPUT_FLAG) + INPUT_FLAG.length()).split("_");
    }

    public static String parseFlagPart(String[] parts) {
        return parts.length > 0 ? parts[0] : "";
    }

    public static String getSecondPart(String[] parts) {
        return parts.length > 1 ? parts[1] : "";
    }

    public static String parseFlag(String src) {
        return parseFlagPart(splitParts(src));
    }

    public static boolean hasSpacePlaceholder(String text) {
        return text != null && SPACE_PLACEHOLDER.matcher(text).find();
    }

    /**
     * 每个空换成默认宽度的输入框占位，标记为空的序号
     */
    public static String replaceSpacePlaceholders(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = SPACE_PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        int index = 0;
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(inputTag(String.valueOf(index++), DEFAULT_INPUT_WIDTH)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static InputTextViewInfoModel buildInputTextModel(String mixedString, List<M_Question.AnswersEntity> answers) {
        return buildInputTextModelSized(mixedString, answers, answers == null ? 0 : answers.size());
    }

    /**
     * 前 count 个空按顺序对应答案：占位标记为答案 id，宽度按答案内容的字数；inputInfo 为 答案 id → 答案内容
     */
    public static InputTextViewInfoModel buildInputTextModelSized(String mixedString, List<M_Question.AnswersEntity> answers, int count) {
        InputTextViewInfoModel model = new InputTextViewInfoModel();
        HashMap<String, String> inputInfo = new HashMap<>();
        String text = mixedString == null ? "" : mixedString;
        int usable = answers == null ? 0 : Math.min(count, answers.size());
        Matcher matcher = SPACE_PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        int index = 0;
        while (matcher.find()) {
            String tag;
            if (index < usable) {
                M_Question.AnswersEntity answer = answers.get(index);
                String content = answer.getAnswerContent() == null ? "" : answer.getAnswerContent();
                inputInfo.put(answer.getAnswerId(), content);
                tag = inputTag(answer.getAnswerId(), Math.max(DEFAULT_INPUT_WIDTH, content.length() * CHAR_WIDTH));
            } else {
                tag = inputTag(String.valueOf(index), DEFAULT_INPUT_WIDTH);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(tag));
            index++;
        }
        matcher.appendTail(result);
        model.setTextContent(result.toString());
        model.setInputInfo(inputInfo);
        return model;
    }

    private static String inputTag(String flag, int width) {
        return "<img src=\"" + INPUT_FLAG + flag + "_" + width + "\"/>";
    }

    /**
     * 答案文字着色：对为绿色，错为红色
     */
    public static String colorizeText(String text, boolean correct) {
        return "<font color=\"" + (correct ? "#23c865" : "#f03c3c") + "\">" + text + "</font>";
    }

    /**
     * 有用户答案（答案 id → 内容）的项，答案内容换成用户答案
     */
    public static List<M_Question.AnswersEntity> replaceAnswerContents(List<M_Question.AnswersEntity> answers, HashMap<String, String> userAnswers) {
        if (answers == null || userAnswers == null) {
            return answers;
        }
        for (M_Question.AnswersEntity answer : answers) {
            String userAnswer = userAnswers.get(answer.getAnswerId());
            if (!TextUtils.isEmpty(userAnswer)) {
                answer.setAnswerContent(userAnswer);
            }
        }
        return answers;
    }
}
