/*
 * Lets the user pick a lesson from a textbook's units and returns it to the caller. onViewsReady
 * loads the book through CloudResourceApi.getUnits, fills the header and flattens every unit's
 * lessons into one list backing LessonAdapter. It then scrolls to the lesson saved in
 * AppPreferences or, if none is saved, to the book's last lesson id. Tapping a lesson stores it as
 * JSON in AppPreferences and returns it with RESULT_OK. Changing the book goes through a routed
 * subject picker whose bookId reloads the list.
 */
package net.fenrezo.android.media.resourceselect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.android.core.http.callback.ResponseCallback;
import net.fenrezo.android.media.CloudResourceApi;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.adapter.LessonAdapter;
import net.fenrezo.android.media.resourceselect.model.M_Book;
import net.fenrezo.android.media.resourceselect.model.M_Lesson;
import net.fenrezo.android.media.resourceselect.model.M_LessonUnit;
import net.fenrezo.android.media.resourceselect.model.M_Unit;
import net.fenrezo.android.media.resourceselect.model.RE_GetUnits;

public class SelectLessonActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener, LessonAdapter.LessonClickListener {

    public static final int PAGE_SIZE = 20;

    /**
     * Starts the activity from a fragment so the result comes back to that fragment's
     * onActivityResult.
     */
    public static void launchForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), SelectLessonActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Request code for the routed subject picker, matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_BOOK = 5;

    private LinearLayoutManager layoutManager;
    private RecyclerView unitList;
    private LessonAdapter adapter;
    /**
     * Flattened lessons of all units, shared by reference with adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<M_Lesson> lessons = new ArrayList<>();
    private LoadingIndicatorView loadingView;

    private ImageButton backButton;

    private TextView subjectView;
    private TextView bookView;

    /**
     * Empty until a book is picked, so the first load sends an empty id to getUnits.
     */
    private String bookId = "";
    private M_Book book;
    /**
     * The last chosen lesson, restored from preferences in initView; null when nothing was parsed,
     * which makes the scroll fall back to the book's last lesson.
     */
    private M_LessonUnit lessonUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_unit_select);
        setStatusBarColor(getResources().getColor(R.color.color757575));
    }

    @Override
    protected void initView() {
        lessonUnit = JsonUtils.parseObject(AppPreferences.getLessonUnit(), M_LessonUnit.class);
    }

    @Override
    protected void initData() {
        backButton = findClickableView(R.id.ib_homework_back);

        subjectView = findView(R.id.tv_homework_subject);
        bookView = findView(R.id.tv_homework_book);

        findClickableView(R.id.tv_homework_change);

        unitList = findView(R.id.rv_homework_units);
        unitList.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        adapter = new LessonAdapter(this, lessons);
        unitList.setAdapter(adapter);
        adapter.setListener(this);

        ViewUtils.setBackgroundsCompat(R.drawable.selector_transparent_gray_circle, backButton);

        loadingView = findView(R.id.load_select_unit);
        // loadingView switches unitList between loading, empty, error and content states and calls
        // this activity's onRetry.
        loadingView.init(this, unitList);
    }

    @Override
    public void onViewsReady() {
        loadUnits();
    }

    /**
     * The subject view shows only the first character of the subject name; an empty name leaves
     * the previous text in place.
     */
    private void showBookInfo() {
        if (book != null) {
            if (!TextUtils.isEmpty(book.getSubjectname())) {
                subjectView.setText(book.getSubjectname().substring(0, 1));
            }
            if (!TextUtils.isEmpty(book.getBookname())) {
                bookView.setText(book.getBookname());
            }
        }
    }

    /**
     * Runs on first display, after a retry and after a new book is picked; each successful call
     * replaces book and refills the lesson list.
     */
    public void loadUnits() {
        loadingView.showLoading();
        CloudResourceApi.apiInstance.getUnits(bookId).enqueue(new ResponseCallback<RE_GetUnits>() {
            @Override
            public void onSuccess(RE_GetUnits result) {
                loadingView.showSuccess();
                book = result.getBook();
                // If the response has no book, the loading view is marked as success but the list
                // keeps its previous contents.
                if (book != null) {
                    showBookInfo();
                    List<M_Unit> units = book.getUnits();
                    if (CollectionUtils2.isEmpty(units)) {
                        loadingView.showEmpty();
                        return;
                    }
                    showUnits(units);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                loadingView.showErrorMessage(errorMessage);
            }
        });
    }

    private void showUnits(List<M_Unit> units) {
        lessons.clear();
        // This local lessons shadows the field, so this.lessons is the adapter's list and lessons
        // is the current unit's list.
        List<M_Lesson> lessons;
        for (M_Unit unit : units) {
            lessons = unit.getLessons();
            if (CollectionUtils2.isEmpty(lessons)) {
                continue;
            }
            // Only the first lesson of each unit carries the unit name: units A with [a1, a2] and
            // B with [b1] give a1 (A), a2, b1 (B). Units with no lessons are skipped entirely.
            lessons.get(0).setUnitName(unit.getUnitname());
            this.lessons.addAll(lessons);
        }
        adapter.notifyDataSetChanged();
        if (!CollectionUtils2.isEmpty(this.lessons)) {
            // Posted so the scroll runs after the RecyclerView has laid out the new items and the
            // visible positions are known.
            unitList.post(new Runnable() {
                @Override
                public void run() {
                    // A saved lesson takes priority over the book's own last lesson id.
                    if (lessonUnit == null) {
                        scrollToLesson(book.getLastLessonId());
                    } else {
                        scrollToLesson(lessonUnit.lessonId);
                    }
                }
            });
        } else {
            loadingView.showEmpty();
        }
    }

    /**
     * An empty id leaves the list where it is, and so does an id that matches no lesson.
     */
    private void scrollToLesson(String lessonId) {
        if (TextUtils.isEmpty(lessonId)) {
            return;
        }
        M_Lesson lesson;
        int size = lessons.size();
        for (int i = 0; i < size; i++) {
            lesson = lessons.get(i);
            if (CollectionUtils2.isSameId(lesson.getLessonid(), lessonId)) {
                adapter.selectLesson(lesson);
                // Adds the visible span minus one to the match's index: with i = 10 and items 3 to
                // 9 visible, the list scrolls to 10 + 9 - 3 - 1 = 15.
                unitList.scrollToPosition(i + layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() - 1);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_homework_back) {
            finish();
        } else if (id == R.id.tv_homework_change) {
            openSubjectPicker();
        }
    }

    /**
     * Opens the routed subject picker with PARAM_CLOUD set to "1" and waits for its result under
     * REQUEST_SELECT_BOOK.
     */
    private void openSubjectPicker() {
        Map<String, String> param = new HashMap<>(1);
        param.put("PARAM_CLOUD", "1");
        RouteUtils
                .create("main/userInitSubject", param)
                .requestCode(REQUEST_SELECT_BOOK)
                .from(this)
                .go();
    }

    /**
     * Reuses or creates lessonUnit, overwrites its id, name and subject, then persists it as JSON
     * so the next launch can scroll back to it. book must be set, which holds once lessons are on
     * screen.
     */
    private void saveLesson(M_Lesson lesson) {
        if (lessonUnit == null) {
            lessonUnit = new M_LessonUnit();
        }
        lessonUnit.lessonId = lesson.getLessonid();
        lessonUnit.lessonName = lesson.getLessonname();
        lessonUnit.subjectName = book.getSubjectname();
        AppPreferences.setLessonUnit(JsonUtils.toJson(lessonUnit));
    }

    @Override
    public void onLessonClick(M_Lesson lesson) {
        saveLesson(lesson);
        Intent intent = new Intent();
        // Returns the same M_LessonUnit instance that was just saved.
        intent.putExtra("PARAM_LESSON", lessonUnit);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_BOOK:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick keeps the current book; a successful one replaces bookId
                    // and reloads the units.
                    bookId = data.getStringExtra("bookId");
                    loadUnits();
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        loadUnits();
    }
}
