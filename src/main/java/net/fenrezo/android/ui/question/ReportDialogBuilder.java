/*
 * Builds and shows an error-report dialog. The flags set through the chained setters decide which
 * categories are listed, and the submit button hands the chosen category codes and the free text
 * to a callback. Use create, then the setters, then show. show reads the option flags when it is
 * called, while the callback field is read only when submit is pressed.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.ui.report.AlertMagicQuestionReportView;

/**
 * 描述：题目报错对话框，内容是 AlertMagicQuestionReportView：勾选错误类型，可填写其他说明
 */
public class ReportDialogBuilder {

    /**
     * Category codes are used as option keys, and the callback receives the selected ones joined
     * by commas; TYPE_OTHER also keys the free-text field.
     */
    public static final String TYPE_CONTENT = "1";
    public static final String TYPE_ANSWER = "2";
    public static final String TYPE_ANALYSIS = "3";
    public static final String TYPE_AUDIO = "4";
    public static final String TYPE_OTHER = "5";

    private final Context context;
    private final View anchor;
    /**
     * All flags default to false, so only the content option and the free-text option appear
     * unless a flag is enabled.
     */
    private boolean audioWrong;
    private boolean analysisWrong;
    private boolean acceptAnswer;
    private int questionType;
    private ReportCallback callback;

    /**
     * Private; instances come from create.
     */
    private ReportDialogBuilder(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public static ReportDialogBuilder create(Context context, View anchor) {
        return new ReportDialogBuilder(context, anchor);
    }

    /** 是否列出“音频有误” */
    public ReportDialogBuilder setAudioWrong(boolean audioWrong) {
        this.audioWrong = audioWrong;
        return this;
    }

    /** 是否列出“解析有误” */
    public ReportDialogBuilder setAnalysisWrong(boolean analysisWrong) {
        this.analysisWrong = analysisWrong;
        return this;
    }

    public ReportDialogBuilder setQuestionType(int questionType) {
        this.questionType = questionType;
        return this;
    }

    /** 是否列出“答案有误” */
    public ReportDialogBuilder setAcceptAnswer(boolean acceptAnswer) {
        this.acceptAnswer = acceptAnswer;
        return this;
    }

    public ReportDialogBuilder setCallback(ReportCallback callback) {
        this.callback = callback;
        return this;
    }

    public AlertDialog show() {
        // A fresh report view is made for each call, so options added here never carry over
        // between dialogs.
        final AlertMagicQuestionReportView reportView = new AlertMagicQuestionReportView(context);
        // The content option and the free-text option are always listed; the other options depend
        // on the flags.
        reportView.addOption(TYPE_CONTENT, "题目有误");
        if (acceptAnswer) {
            reportView.addOption(TYPE_ANSWER, "答案有误");
        }
        if (analysisWrong) {
            reportView.addOption(TYPE_ANALYSIS, "解析有误");
        }
        if (audioWrong) {
            reportView.addOption(TYPE_AUDIO, "音频有误");
        }
        reportView.addEditOption(TYPE_OTHER, "其他");
        // Uses the anchor view's context when an anchor is given, otherwise the context passed to
        // create.
        return new AlertDialog.Builder(anchor != null ? anchor.getContext() : context)
                .setTitle("报错")
                .setView(reportView)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onConfirm runs before the selections are read, and it runs even when no
                        // callback is set.
                        reportView.onConfirm();
                        if (callback == null) {
                            return;
                        }
                        List<String> selected = reportView.getSelectedOption();
                        HashMap<String, String> texts = reportView.getEditStringList();
                        // A null text map or a missing entry becomes an empty description.
                        String desc = texts == null ? null : texts.get(TYPE_OTHER);
                        // Passes this builder so the caller can tell which dialog reported.
                        // Selections ["1","3"] arrive as "1,3", and a null selection arrives as an
                        // empty string.
                        callback.onReportSubmitted(ReportDialogBuilder.this,
                                selected == null ? "" : TextUtils.join(",", selected), desc == null ? "" : desc);
                    }
                })
                .show();
    }

    /**
     * Called from the submit button; both strings it receives are never null.
     */
    public interface ReportCallback {
        void onReportSubmitted(ReportDialogBuilder dialog, String reportType, String desc);
    }
}
