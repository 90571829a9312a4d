/*
 * Seeds three answers for unit u-e1 through the WordsHost server before each test, then opens two
 * word screens and reads what they show. The memory record is checked through the texts of its
 * word-cloud view. The review screen is checked through its adapter's data, turned into
 * label-and-count strings, with label rows marked "|". Both screens load after they open, so each
 * test waits for the data before asserting.
 */
package net.fenrezo.xuelec2.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.IntelligentReviewActivity;
import net.fenrezo.xuelec2.words.activity.MemoryRecordActivity;
import net.fenrezo.xuelec2.words.model.IntelligentReviewItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the user has practised: the memory record's word cloud and the review screen's due counts. */
@RunWith(RobolectricTestRunner.class)
public class MemoryRecordAndReviewTest {

    private WordsHost host;

    @Before
    public void setUp() throws Exception {
        // The answers are posted in setUp, so both screens see the same three submissions.
        host = new WordsHost();
        // Memory mode: "name" remembered, "nice" not; write mode: "meet" spelt wrong.
        host.post("appapi/enword/exercise/submit", "answerJson", "{\"wordId\":\"w1\",\"itemType\":1,\"rw\":1}", "unitId", "u-e1");
        host.post("appapi/enword/exercise/submit", "answerJson", "{\"wordId\":\"w2\",\"itemType\":1,\"rw\":0}", "unitId", "u-e1");
        host.post("appapi/enword/exercise/submit", "answerJson", "{\"wordId\":\"w3\",\"itemType\":2,\"content\":\"mete\"}", "unitId", "u-e1");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void memoryRecordListsThePractisedWords() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MemoryRecordActivity.start(home, "b-en-7a", 1, new ArrayList<String>());
        MemoryRecordActivity record = AppHost.next(home);
        // The cloud view may not exist yet while the screen is loading, hence the null check
        // before counting children.
        AppHost.waitUntil(() -> {
            ViewGroup flow = record.findViewById(R.id.hu);
            return flow != null && flow.getChildCount() > 0;
        });
        List<String> words = AppHost.texts(record.findViewById(R.id.hu));
        // Only the two memory-mode words appear; "meet", answered in write mode, is not in the
        // cloud.
        assertEquals(2, words.size());
        assertTrue(words.contains("name") && words.contains("nice"));
    }

    @Test
    public void reviewScreenShowsDueCounts() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntelligentReviewActivity.start(home, "b-en-7a", "英语 七年级上册", true);
        IntelligentReviewActivity review = AppHost.next(home);
        XLRecyclerView list = review.findViewById(R.id.a91);
        // Seven rows are expected: three counts for this book, one label row, and three for the
        // other group.
        AppHost.waitUntil(() -> list.getRecyclerView().getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) list.getRecyclerView().getAdapter()).getData().size() == 7);
        List<String> rows = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getRecyclerView().getAdapter()).getData()) {
            IntelligentReviewItemEntity item = (IntelligentReviewItemEntity) o;
            // Label rows carry no count, so they become "|", which keeps the order of the groups
            // visible in the compared list.
            rows.add(item.isLabel() ? "|" : item.getLabelStr() + item.getCount());
        }
        // This book: one word due in memory, none in dictation, one in write; no other book.
        assertEquals(Arrays.asList("记忆1", "听写0", "默写1", "|", "记忆0", "听写0", "默写0"), rows);
    }
}
