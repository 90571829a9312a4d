/*
 * Shows a dialog-styled activity with a title, two text lines and up to two buttons, all passed
 * through intent extras. start packs the arguments into extras under short keys and launches for a
 * result; onCreate reads them back, hides any text that is empty and any button whose background
 * value is 0. The caller learns the outcome through the result code: 1 or 2 for the buttons and 0
 * for a touch that no view consumes.
 */
package net.fenrezo.android.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.ui.R;


public class DialogActivity extends Activity implements View.OnClickListener {

    /**
     * Kept so the result hands back the same intent, with its original extras, that launched the
     * activity.
     */
    private Intent intent;

    // 控件的文字内容
    private String title;
    private String text1;
    private String text2;
    private String button1Text;
    private String button2Text;

    // 背景控制：如果有多个按钮，保存了它们的资源Id
    private int button1Background;
    private int button2Background;

    // 控件
    private Button button1;
    private Button button2;
    private TextView titleView;
    private TextView text1View;
    private TextView text2View;
    private LinearLayout popLayout;

    /**
     * button1Text and button2Text are the button labels. A background of 0 hides that button, -1
     * shows it with its default background, and any other value is used as a drawable resource id.
     */
    public static void start(Activity context, int requestCode, String title, String text1,
                             String text2, String button1Text, int button1Background, String button2Text, int button2Background) {
        // These keys must match the ones read in onCreate.
        Intent intent = new Intent();
        intent.putExtra("t0", title);
        intent.putExtra("c1", text1);
        intent.putExtra("c2", text2);
        intent.putExtra("t1", button1Text);
        intent.putExtra("b1", button1Background);
        intent.putExtra("t2", button2Text);
        intent.putExtra("b2", button2Background);
        intent.setClass(context, DialogActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dialog);

        intent = this.getIntent();
        title = intent.getStringExtra("t0");
        text1 = intent.getStringExtra("c1");
        text2 = intent.getStringExtra("c2");
        button1Text = intent.getStringExtra("t1");
        // A missing background extra defaults to 0, which hides the button.
        button1Background = intent.getIntExtra("b1", 0);
        button2Text = intent.getStringExtra("t2");
        button2Background = intent.getIntExtra("b2", 0);

        // 初始化控件
        button1 = (Button) findViewById(R.id.btn_1);
        button2 = (Button) findViewById(R.id.btn_2);
        titleView = (TextView) findViewById(R.id.title);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);

        // 设置相关内容
        if (button1Background != 0) {
            if (button1Background != -1) {
                button1.setBackgroundResource(button1Background);
            }
            button1.setText(button1Text);
        } else {
            button1.setVisibility(View.GONE);
        }

        if (button2Background != 0) {
            if (button2Background != -1) {
                button2.setBackgroundResource(button2Background);
            }
            button2.setText(button2Text);
        } else {
            button2.setVisibility(View.GONE);
        }

        // Title and both texts must be non-null strings; pass "" to hide a line.
        if (title.equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (text1.equals("")) {
            text1View.setVisibility(View.GONE);
        } else {
            text1View.setText(text1);
        }

        if (text2.equals("")) {
            text2View.setVisibility(View.GONE);
        } else {
            text2View.setText(text2);
        }

        popLayout = (LinearLayout) findViewById(R.id.pop_layout);

        // A clickable panel consumes touches inside it, so they never reach onTouchEvent and
        // cannot close the dialog.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing;
            }
        });

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches no view handles, such as taps outside the panel, reach here; 0 equals
        // RESULT_CANCELED, the same code the back key leaves by default.
        setResult(0, intent);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Result 1 for the first button and 2 for the second.
        int id = v.getId();
        if (id == R.id.btn_1) {
            setResult(1, intent);
            finish();
        } else if (id == R.id.btn_2) {
            setResult(2, intent);
            finish();
        }
    }
}
