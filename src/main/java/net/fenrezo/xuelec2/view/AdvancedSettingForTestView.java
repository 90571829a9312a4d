/*
 * Debug settings panel for switching the HTTP base URL the app uses. On creation it shows the
 * stored URL in an editable field, falling back to the online preset when none is stored. Three
 * preset buttons overwrite the field and save at once, and a fourth button saves whatever was
 * typed. Saving pushes the URL into the shared HttpEngine and persists it through AppPreferences,
 * so later requests and later launches both use it.
 */
package net.fenrezo.xuelec2.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.xuelec2.R;

public class AdvancedSettingForTestView extends LinearLayout implements View.OnClickListener {


    /**
     * Presets written into the field by the three preset buttons; the online one is also the
     * default when AppPreferences holds no URL.
     */
    private static final String SERVER_URL_TEST = "http://192.168.30.35:80/appapi/";
    private static final String SERVER_URL_LOCAL = "http://192.168.1.169:80/appapi/";
    private static final String SERVER_URL_ONLINE = "http://server.example/appapi/";

    private EditText urlEditText;

    public AdvancedSettingForTestView(Context context) {
        this(context, null, 0);
    }

    public AdvancedSettingForTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedSettingForTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so root is this view and root.findViewById and
        // findViewById search the same tree.
        View root = LayoutInflater.from(context).inflate(R.layout.a8, this, true);
        String openApiUrl = AppPreferences.getOpenApiUrl(SERVER_URL_ONLINE);

        IntroLeftRightTextView versionView = (IntroLeftRightTextView) root.findViewById(R.id.bn);
        IntroLeftRightTextView hashView = (IntroLeftRightTextView) root.findViewById(R.id.bq);
        urlEditText = (EditText) root.findViewById(R.id.bp);

        versionView.setRightText("1107_0935");
        hashView.setRightText("51fb49175d");
        urlEditText.setText(openApiUrl);

        findViewById(R.id.bt).setOnClickListener(this);
        findViewById(R.id.bo).setOnClickListener(this);
        findViewById(R.id.br).setOnClickListener(this);
        root.findViewById(R.id.bs).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt:
                urlEditText.setText(SERVER_URL_TEST);
                saveUrl();
                break;
            case R.id.bo:
                urlEditText.setText(SERVER_URL_LOCAL);
                saveUrl();
                break;
            case R.id.br:
                urlEditText.setText(SERVER_URL_ONLINE);
                saveUrl();
                break;
            case R.id.bs:
                saveUrl();
                break;
            default:
                break;
        }
    }

    void saveUrl() {
        String newUrl = urlEditText.getText().toString();
        ToastUtils.showToast(getContext(), "地址修改成功");
        // Assumes the view's context is an Activity; any other Context makes this cast throw
        // ClassCastException.
        KeyboardUtils.hideSoftInput((Activity) getContext());
        // Empty text is never applied: the toast and keyboard hiding still happen, but the engine
        // and the stored URL keep their old value.
        if (!TextUtils.isEmpty(newUrl)) {
            HttpEngine.getInstance().setBaseUrl(newUrl);
            AppPreferences.setOpenApiUrl(newUrl);
        }
    }

}
