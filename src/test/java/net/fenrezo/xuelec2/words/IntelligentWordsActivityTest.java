/*
 * Checks the words hub against a WordsHost whose server is seeded before the hub opens, either
 * with submitted answers or with a user flag. open starts the hub and returns only once the
 * word-count field a2g has text, which is taken as the sign that its data has loaded. After that
 * each test reads the labels or, for the licence gate, the popup and the absence of any started
 * activity.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.IntelligentWordsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The words hub: current book, the words due for review, and the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentWordsActivityTest {

    /**
     * A new WordsHost for each test keeps server data separate between tests; tearDown stops it.
     */
    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        host = new WordsHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private IntelligentWordsActivity open() throws Exception {
        IntelligentWordsActivity hub = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), IntelligentWordsActivity.class));
        TextView total = hub.findViewById(R.id.a2g);
        // The count label starts empty, so non-empty text means the hub's reply has been applied.
        AppHost.waitUntil(() -> total.getText().length() > 0);
        return hub;
    }

    @Test
    public void showsCurrentBookAndItsDueWords() throws Exception {
        // One word spelt wrong in write mode and one in dictation: both are due.
        host.post("appapi/enword/exercise/submit", "answerJson", "{\"wordId\":\"w1\",\"itemType\":2,\"content\":\"nam\"}", "unitId", "u-e1");
        // Both answers are posted before open, so the hub's first load already counts them; two
        // posts give the "2" in the asserted count.
        host.post("appapi/enword/exercise/submit", "answerJson", "{\"wordId\":\"w2\",\"itemType\":3,\"content\":\"nise\"}", "unitId", "u-e1");
        IntelligentWordsActivity hub = open();
        assertEquals("英语 七年级上册", ((TextView) hub.findViewById(R.id.a71)).getText().toString());
        assertEquals("共 2 个单词", ((TextView) hub.findViewById(R.id.a2g)).getText().toString());
    }

    @Test
    public void userWithoutLicenceSeesPurchaseHint() throws Exception {
        // The licence flag is cleared before the hub opens, so the hub's first load sees the user
        // without it.
        host.user().addProperty("enwordAuthority", false);
        IntelligentWordsActivity hub = open();
        hub.findViewById(R.id.o3).performClick();
        AppHost.idle();
        // idle lets the click show its popup; the application shadow returns the most recent popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(AppHost.texts(popup.getContentView()).contains("请联系老师购买"));
        // No activity was started, so the gate stops navigation as well as showing the hint.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }
}
