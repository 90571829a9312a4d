/*
 * Shows the words of one book as a refreshable list, filtered by the selected unit, or unfiltered
 * when no unit is set. A header row holds a unit picker and a checkbox that reveals or hides every
 * item at once. The hosting activity drives the fragment through onEvent: it supplies the unit
 * list, sets the current unit and asks for reloads. Every reload path (pull to refresh, error
 * retry, events, a finished setNewWord call) goes through loadWords, which resets the header
 * checkbox and hands the request to RecyclerLoader.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.component.TitledValue;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.PopupMenu;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.adapter.WordAdapter;
import net.fenrezo.xuelec2.words.model.RE_WordBook;
import net.fenrezo.xuelec2.words.model.UnitDTO;
import net.fenrezo.xuelec2.words.model.WordDTO;

public class WordBookFragment extends XLBaseFragment implements BaseQuickAdapter.OnItemChildClickListener,
        OnRefreshListener, StatusView.ReloadListener {

    private static final String ARG_WORD_BOOK_ID = "PARAM_WORD_BOOK_ID";
    private static final String ARG_WORD_ATTR = "PARAM_WORD_ATTR";

    private XLRecyclerView recyclerView;
    private WordAdapter adapter;
    private RecyclerLoader refreshHelper;
    private TextView unitNameView;
    private CheckBox selectAllBox;
    private List<TitledValue> unitList;
    private UnitDTO selectedUnit;
    private String bookId;
    /**
     * Word attribute passed to getWords. It defaults to 1, and the value 3 also turns on the audio
     * controls in the list.
     */
    private int wordAttr = 1;


    public static WordBookFragment newInstance(int wordAttr, @NonNull String bookId) {
        Bundle args = new Bundle();
        args.putInt(ARG_WORD_ATTR, wordAttr);
        args.putString(ARG_WORD_BOOK_ID, bookId);
        WordBookFragment fragment = new WordBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e9;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        super.onHandleArguments(arguments);
        // A missing attribute falls back to 1, matching the field's default.
        wordAttr = arguments.getInt(ARG_WORD_ATTR, 1);
        bookId = arguments.getString(ARG_WORD_BOOK_ID);
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.wf);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setErrorReloadListener(this);

        adapter = new WordAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        // Keeps the header row visible even when the list is empty, so the unit picker stays
        // usable.
        adapter.setHeaderAndEmpty(true);
        refreshHelper = new RecyclerLoader(recyclerView, adapter, this);
        if (wordAttr == 3) {
            adapter.setAudioVisible(true);
        }

        addHeaderView();

        // A unit chosen before this view was built is shown again in the new header.
        if (selectedUnit != null) {
            unitNameView.setText(selectedUnit.unitName);
        }
    }

    private void addHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.d6,null);
        unitNameView = headerView.findViewById(R.id.a6q);
        selectAllBox = headerView.findViewById(R.id.e8);

        // The fragment is the click listener, so both header views are handled in onClick by their
        // ids.
        unitNameView.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        ViewUtils.setTransparentGrayBackground(new View[]{unitNameView});

        adapter.addHeaderView(headerView);
    }

    @Override
    public void initData() {
        loadWords();
    }

    private void loadWords() {
        // Every reload clears the forced visibility and unchecks the box, since the new items
        // carry their own visibility.
        selectAllBox.setChecked(false);
        adapter.setForceVisible(false);
        // A null unit id means no unit filter. Both the absence of a selection and the "所有单元"
        // entry lead here.
        String unitId = (selectedUnit == null) ? null : selectedUnit.unitId;
        refreshHelper.load(ApiService.api.getWords(bookId, unitId, wordAttr),
                new HttpCallBack<RE_WordBook>() {
                    @Override
                    public void onReqSuccess(RE_WordBook result) {
                        handleWordBook(result);
                    }

                    private void handleWordBook(RE_WordBook result) {
                        // The loader receives only the wrapper part of the response and fills the
                        // adapter with it.
                        refreshHelper.onDataLoaded(result.wrapper);
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String code) {
                        refreshHelper.showError(errorMsg);
                    }
                });
    }

    private void markWordLearned(int studentWordStatId) {
        // Sends the item's stat id to setNewWord. On success the list reloads and the activity is
        // told to refresh all data.
        ApiService.api.setNewWord(studentWordStatId).request(this, new HttpCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                handleResult(result);
            }

            private void handleResult(RE_Result result) {
                ToastUtils.createActionSnackbar("设置生词成功！");
                loadWords();
                FragmentActivity activity = getActivity();
                if (activity instanceof XLBaseActivity) {
                    ((XLBaseActivity) activity).handleEvent("ACTION_REFRESH_ALL_DATA", null);
                }
            }

            @Override
            public void onReqFailed(String errorMsg, String code) {
                ToastUtils.createSnackbar(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.a6q) {
            // With no units loaded the header tap does nothing.
            if (!CollectionUtils2.isEmpty(unitList)) {
                new PopupMenu.PopupMenuBuilder(getContext(), unitNameView)
                        .setItems(unitList).setHeight(ScreenUtils.dpToPx(265.0f))
                        .setItemListener(new PopupMenu.ItemSelectListener() {
                            @Override
                            public void onItemSelected(String selectedValue, String title) {
                                // Picking a unit only updates the label and forwards the choice to
                                // the activity. This fragment reloads when an
                                // ACTION_SET_CURRENT_UNITS event reaches onEvent.
                                selectedUnit = new UnitDTO();
                                selectedUnit.unitId = selectedValue;
                                selectedUnit.unitName = title;
                                unitNameView.setText(title);
                                FragmentActivity activity = getActivity();
                                if (activity instanceof XLBaseActivity) {
                                    ((XLBaseActivity) activity).handleEvent("ACTION_SET_CURRENT_UNITS", selectedUnit);
                                }
                            }
                        }).build().show();
            }
        } else if (v.getId() == R.id.e8) {
            // The checkbox state has already toggled by the time the click arrives, so its new
            // value drives forced visibility for all rows, followed by a full redraw.
            adapter.setForceVisible(selectAllBox.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onEvent(String action, Object obj) {
        // Returns true for the three handled actions and false for any other, so callers can tell
        // whether the event was consumed.
        boolean handled = true;
        if (CollectionUtils2.isEqual("ACTION_SET_ALL_UNITS", action) && obj instanceof List) {
            // The list's element type is not checked here, only that obj is a List.
            buildUnitList((List<UnitDTO>) obj);
        } else if (CollectionUtils2.isEqual("ACTION_SET_CURRENT_UNITS", action) && obj instanceof UnitDTO) {
            selectedUnit = (UnitDTO) obj;
            unitNameView.setText(selectedUnit.unitName);
            loadWords();
        } else if (CollectionUtils2.isEqual("ACTION_REFRESH_ALL_DATA", action)) {
            loadWords();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onReloadFromError() {
        loadWords();
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        loadWords();
    }

    /**
     * Rebuilds the picker entries from scratch. When units exist, an entry with a null value is
     * placed first, so the picker shows for example [所有单元, Unit 1, Unit 2]. A null or empty input
     * leaves unitList empty, which disables the picker in onClick.
     */
    private void buildUnitList(@Nullable List<UnitDTO> allUnitList) {
        unitList = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(allUnitList)) {
            for (UnitDTO dto : allUnitList) {
                unitList.add(new TitledValue(dto.unitId, dto.unitName));
            }
            unitList.add(0, new TitledValue(null, "所有单元"));
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The two child ids are the set-new-word button and the per-item visibility toggle.
        if (view.getId() == R.id.a2n) {
            WordDTO item = this.adapter.getItem(position);
            markWordLearned(item.studentWordStatId);
        } else if (view.getId() == R.id.e3) {
            // Turns on auto-hide in the adapter before the toggled item's visibility is flipped.
            this.adapter.setAutoHide(true);
            WordDTO wordDTO = this.adapter.getItem(position);
            this.adapter.getItem(position).isVisible = !wordDTO.isVisible;
            // The position is a data index for getItem, but the adapter row count includes the
            // single header from addHeaderView, so the row to refresh is one further down.
            this.adapter.notifyItemChanged(position + 1);

            // allVisible stays 1 only if every item is visible, and allHidden only if every item is
            // hidden. The box is checked or unchecked only in those cases and left as is for a
            // mix. With no items both stay 1, so the box is checked.
            int allVisible = 1;
            int allHidden = 1;
            for (int i = 0; i < this.adapter.getData().size(); i++) {
                if (!this.adapter.getItem(i).isVisible) {
                    allVisible = 0;
                } else {
                    allHidden = 0;
                }
            }

            if (allVisible != 0) {
                selectAllBox.setChecked(true);
            } else if (allHidden != 0) {
                selectAllBox.setChecked(false);
            }
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // The adapter is created in initViews, so it can still be null if the fragment hides or is
        // destroyed before its views exist. Stopping playback here keeps audio from continuing off
        // screen.
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.stopPlayback();
        }
        super.onDestroy();
    }
}
