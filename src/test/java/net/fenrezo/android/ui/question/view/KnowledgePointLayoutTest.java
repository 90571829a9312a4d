/*
 * Robolectric test of KnowledgePointLayout. Three knowledge points are parsed from JSON. The test
 * checks how many tags are created, which one responds to clicks, and what the click starts.
 * Reusing the same layout with an empty list must hide the tag container and show the empty text
 * instead.
 */
package net.fenrezo.android.ui.question.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.question.M_KnowledgePoint;
import net.fenrezo.android.ui.question.WhiteCloseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnowledgePointLayoutTest {

    @Test
    public void linkedTagsOpenTheirPageAndAnEmptyListShowsTheEmptyText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        ScreenUtils.adaptToWidth(activity);
        KnowledgePointLayout layout = new KnowledgePointLayout(activity);
        activity.setContentView(layout);
        ViewGroup tags = (ViewGroup) layout.findViewById(R.id.vg_knowledgePoint_container);

        // The three points are: a name with a URL, an empty name with a URL, and a name without a
        // URL.
        layout.setKnowledgePoints(Arrays.asList(point("勾股定理", "http://localhost/k/1"), point("", "http://localhost/k/2"), point("相似", null)));
        // Three points produce two tags, so one point yields no tag. The tag at index 1 is not
        // clickable.
        assertEquals(2, tags.getChildCount());
        assertFalse(tags.getChildAt(1).isClickable());
        tags.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhiteCloseWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The extras are keyed PARAM_TITLE and PARAM_URL. The title is the fixed text 知识点, not the
        // tag's name.
        assertEquals("知识点", intent.getStringExtra("PARAM_TITLE"));
        assertEquals("http://localhost/k/1", intent.getStringExtra("PARAM_URL"));

        // The same layout instance is reused, so this shows a non-empty state is fully replaced by
        // the empty one.
        layout.setKnowledgePoints(Collections.<M_KnowledgePoint>emptyList());
        assertEquals(View.GONE, tags.getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.tv_knowledgePoint_emptyText).getVisibility());
    }

    private static M_KnowledgePoint point(String name, String url) {
        // The JSON is built by concatenation: a null url omits the tUrl key, leaving that field at
        // Gson's default. Names and URLs are not escaped, so they must not contain quotes.
        String json = "{\"tName\":\"" + name + "\"" + (url == null ? "" : ",\"tUrl\":\"" + url + "\"") + "}";
        return new Gson().fromJson(json, M_KnowledgePoint.class);
    }
}
