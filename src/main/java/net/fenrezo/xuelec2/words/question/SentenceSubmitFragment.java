/*
 * Sentence question that is answered either by picking word chips in order or by typing the
 * sentence, with a toggle that switches between the two pages of a non-swipeable pager. Listen
 * mode plays the prompt audio; otherwise the translation is shown. Submitting validates the
 * current page, locks the toggle and pager, and calls submitAnswer. fillSubmitDto lets that page
 * write the content and record itself as the submitting page. onSubmitResult shows right or wrong
 * feedback, returns the pager to that page and asks it to display the result.
 */
package net.fenrezo.xuelec2.words.question;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.ui.widget.FlowLayoutV2;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.model.RE_SentenceSubmit;
import net.fenrezo.xuelec2.words.model.SentenceSubmitDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

/**
 * 选词 和 填空
 */

public class SentenceSubmitFragment extends SentenceQuesFragment {
    /**
     * These page indices are also the positions in the adapter's pages array.
     */
    private static final int PAGE_CHOOSE = 0;
    private static final int PAGE_TYPE = 1;

    private ToggleButton modeToggle;
    private NoScrollViewPager answerPager;
    private AnswerPagerAdapter pagerAdapter;

    private AudioSpeakerAnimView audioAnimView;
    private TextView translationView;
    private TextView sentenceView;
    private View resultBackground;
    private ImageView resultIcon;
    private TextView resultText;
    private View nextButton;
    private View submitButton;

    public static SentenceSubmitFragment newInstance(@NonNull RE_SentenceQues.WrapperDTO wrapperDTO) {
        SentenceSubmitFragment fragment = new SentenceSubmitFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(putQuesArgs(wrapperDTO, bundle));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bu;
    }

    @Override
    protected void initViews() {
        modeToggle = findView(R.id.yn);
        // Unchecked matches the choose page selected below, so the toggle and pager start in
        // agreement.
        modeToggle.setChecked(false);

        audioAnimView = findView(R.id.m_);
        translationView = findView(R.id.a4s);
        sentenceView = findView(R.id.a4r);

        resultBackground = findView(R.id.i3);
        submitButton = findClickableView(R.id.l0);
        resultIcon = findView(R.id.mx);
        resultText = findView(R.id.a4l);
        nextButton = findClickableView(R.id.l1);

        answerPager = findView(R.id.yg);
        // Swiping is off, so only the toggle changes the page.
        answerPager.setNoScroll(true);
        pagerAdapter = new AnswerPagerAdapter();
        answerPager.setAdapter(pagerAdapter);
        answerPager.setCurrentItem(0);

        // Checked selects the typing page and unchecked selects the chooser. The keyboard is
        // hidden on every switch so it does not stay open over the chip page.
        modeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    answerPager.setCurrentItem(PAGE_TYPE, true);
                } else {
                    answerPager.setCurrentItem(PAGE_CHOOSE, true);
                }
                KeyboardUtils.hideSoftInput(getActivity());
            }
        });

        RE_SentenceQues.WrapperDTO wrapperDTO = getQues();
        if (isListenMode()) {
            audioAnimView.setVisibility(View.VISIBLE);
            audioAnimView.setAudioUrl(wrapperDTO.audioKey);
            translationView.setVisibility(View.GONE);
        } else {
            audioAnimView.setVisibility(View.GONE);
            translationView.setVisibility(View.VISIBLE);
            translationView.setText(wrapperDTO.translation);
        }
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        if (isListenMode()) {
            audioAnimView.play();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (isListenMode()) {
            audioAnimView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the audio view on destroy whatever the mode, since it is looked up in every case.
        audioAnimView.stop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.l0) {
            submitCurrentPage();
        } else if (viewId == R.id.l1) {
            finishQuestion();
        }
    }

    /**
     * Reached from the submit button and from the keyboard's done action. An invalid answer only
     * shows the page's snackbar and locks nothing.
     */
    private void submitCurrentPage() {
        AnswerPage page = pagerAdapter.currentPage();
        if (page.isAnswerValid()) {
            modeToggle.setEnabled(false);
            answerPager.setAllEnable(false);
            submitAnswer(true, false);
        }
    }

    /**
     * The pager is re-enabled in both cases. On failure the toggle is unlocked for a retry; on
     * success it stays disabled, and the submit button is replaced by feedback and the next
     * button.
     */
    @Override
    protected void onSubmitResult(boolean success, RE_SentenceSubmit.WrapperDTO wrapperDTO) {
        answerPager.setAllEnable(true);
        if (success) {
            submitButton.setVisibility(View.GONE);

            sentenceView.setText(wrapperDTO.content);
            sentenceView.setVisibility(View.VISIBLE);

            resultIcon.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);

            // An rw value of 1 counts as correct; any other value is shown as wrong.
            boolean isRight = wrapperDTO.rw == 1;
            WordHelper.playFeedbackSound(getContext(), isRight);
            if (isRight) {
                resultBackground.setBackgroundColor(Color.parseColor("#83CAAB"));
                resultIcon.setImageResource(R.mipmap.dq);
                resultText.setText("回答正确");
            } else {
                resultBackground.setBackgroundColor(Color.parseColor("#EAA6A6"));
                resultIcon.setImageResource(R.mipmap.dr);
                resultText.setText("回答错误");
            }

            // Moves back to the page that filled the DTO, so the result is shown on the page that
            // produced the answer.
            if (answerPager.getCurrentItem() != pagerAdapter.submitType) {
                answerPager.setCurrentItem(pagerAdapter.submitType);
            }
            AnswerPage page = pagerAdapter.currentPage();
            page.showResult(wrapperDTO);
        } else {
            modeToggle.setEnabled(true);
        }
    }

    /**
     * Submit type 6 from the parent selects listen mode. It decides between audio and translation,
     * the typing hints, and autoplay.
     */
    private boolean isListenMode() {
        return getSubmitType() == 6;
    }

    /**
     * Delegates to whichever page is current; that page also sets submitType for onSubmitResult.
     */
    @Override
    protected void fillSubmitDto(@NonNull SentenceSubmitDTO dto) {
        AnswerPage page = pagerAdapter.currentPage();
        page.fillSubmitDto(dto);
    }


    // ---- 内嵌类 ----

    private class AnswerPagerAdapter extends PagerAdapter {

        /**
         * Both pages are built once and reused; each page's index equals its PAGE_ constant.
         */
        final AnswerPage[] pages;
        /**
         * Index of the page that last filled a DTO; 0, the chooser, until a submit happens.
         */
        int submitType;

        AnswerPagerAdapter() {
            pages = new AnswerPage[2];
            pages[PAGE_CHOOSE] = new ChooseWordPage();
            pages[PAGE_TYPE] = new TypeAnswerPage();
        }

        AnswerPage currentPage() {
            return pageAt(answerPager.getCurrentItem());
        }

        /**
         * There is no bounds check, so pos must be PAGE_CHOOSE or PAGE_TYPE.
         */
        AnswerPage pageAt(int pos) {
            return pages[pos];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            AnswerPage page = pages[position];
            page.attach(container);
            return page;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return ((AnswerPage) o).ownsView(view);
        }

        /**
         * Only removes the view. The page keeps it cached, so chosen words and typed text survive
         * the pager destroying and recreating the item.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            AnswerPage page = (AnswerPage) object;
            page.detach(container);
        }
    }

    /**
     * Pager page whose view is created lazily on first attach and then reused on every later
     * attach.
     */
    private abstract class AnswerPage {
        private View pageView;

        void attach(@NonNull ViewGroup container) {
            if (pageView == null) {
                pageView = createView(container);
            }
            container.addView(pageView);
        }

        boolean ownsView(@NonNull View view) {
            return pageView == view;
        }

        void detach(@NonNull ViewGroup container) {
            if (pageView != null) {
                container.removeView(pageView);
            }
        }

        @NonNull
        abstract View createView(@NonNull ViewGroup container);

        abstract void fillSubmitDto(@NonNull SentenceSubmitDTO dto);

        abstract void showResult(RE_SentenceSubmit.WrapperDTO result);

        abstract boolean isAnswerValid();

    }

    // 选词
    private class ChooseWordPage extends AnswerPage {
        private WordChipGroup chosenGroup;
        private WordChipGroup optionGroup;

        @NonNull
        @Override
        View createView(@NonNull ViewGroup container) {
            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.cr, container, false);
            FlowLayoutV2 chosen = root.findViewById(R.id.i5);
            FlowLayoutV2 option = root.findViewById(R.id.i6);
            FrameLayout flowContainer = root.findViewById(R.id.oe);
            // Draws guide lines under each row of the chosen-words flow, with at least three
            // lines.
            WordRowLayouter.bind(flowContainer, chosen);

            chosenGroup = new WordChipGroup(chosen);
            // Tapping a chosen chip enables the matching option again and removes the word from
            // the answer.
            chosenGroup.setListener(new WordChip.WordChipListener() {
                @Override
                public void onChipClick(WordItem wordItem, WordChip chip) {
                    optionGroup.setWordDisabled(wordItem, false);
                    chosenGroup.removeWord(wordItem);
                }
            });

            optionGroup = new WordChipGroup(option);
            // Tapping an option disables it so it cannot be picked twice, and appends the same
            // WordItem to the answer. Items compare by identity, so duplicate option texts stay
            // separate; for example, options ["go", "go"] give two items that can each be picked
            // once.
            optionGroup.setListener(new WordChip.WordChipListener() {
                @Override
                public void onChipClick(WordItem wordItem, WordChip chip) {
                    chip.setDisabled(true);
                    chosenGroup.addWord(wordItem);
                }
            });

            optionGroup.addWords(createWordItems());
            return root;
        }

        void fillSubmitDto(@NonNull SentenceSubmitDTO dto) {
            pagerAdapter.submitType = PAGE_CHOOSE;
            dto.content = CollectionUtils2.join(chosenGroup.getWordTexts(), " ");
        }

        /**
         * With the listeners removed, taps on chips in either group do nothing, and all options
         * look disabled.
         */
        void showResult(RE_SentenceSubmit.WrapperDTO result) {
            chosenGroup.setListener(null);
            optionGroup.setListener(null);
            optionGroup.disableAll();
        }

        @Override
        boolean isAnswerValid() {
            // An empty chosen list shows a snackbar and blocks submission.
            boolean isEmpty = chosenGroup.getWords().isEmpty();
            if (isEmpty) {
                ToastUtils.createSnackbar("请选择单词");
            }
            return !isEmpty;
        }

        /**
         * Null or empty options give an empty list, and the option group stays empty.
         */
        List<WordItem> createWordItems() {
            RE_SentenceQues.WrapperDTO ques = getQues();

            List<WordItem> items;
            if (CollectionUtils2.isEmpty(ques.options)) {
                items = Collections.emptyList();
            } else {
                items = new ArrayList<>(ques.options.size());
                for (String word : ques.options) {
                    items.add(new WordItem(word));
                }
            }

            return items;
        }
    }

    // 键入
    private class TypeAnswerPage extends AnswerPage {
        private EditText input;
        private TextView answerText;

        @NonNull
        @Override
        View createView(@NonNull ViewGroup container) {
            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.cs, container, false);
            input = root.findViewById(R.id.gp);
            answerText = root.findViewById(R.id.a63);

            // The input is shown until showResult swaps in the server's version of the user's
            // answer.
            input.setVisibility(View.VISIBLE);
            answerText.setVisibility(View.GONE);

            if (isListenMode()) {
                input.setHint("请输入听到的内容");
            } else {
                input.setHint("请写出对应的英语句子");
            }

            // The done action submits just as the submit button does. Only that action is
            // consumed; other actions keep their default handling.
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consume = actionId == EditorInfo.IME_ACTION_DONE;
                    if (consume) {
                        submitCurrentPage();
                    }
                    return consume;
                }
            });

            return root;
        }

        void fillSubmitDto(@NonNull SentenceSubmitDTO dto) {
            pagerAdapter.submitType = PAGE_TYPE;
            // The raw text is sent as typed, with no trimming.
            dto.content = input.getText().toString();
        }

        void showResult(RE_SentenceSubmit.WrapperDTO result) {
            input.setVisibility(View.GONE);
            answerText.setVisibility(View.VISIBLE);

            answerText.setText(result.userAnswerContent);
        }

        @Override
        boolean isAnswerValid() {
            // Only zero-length text counts as empty, so a whitespace-only answer passes this
            // check.
            boolean isEmpty = TextUtils.isEmpty(input.getText());
            if (isEmpty) {
                ToastUtils.createSnackbar(isListenMode() ? "请输入听到的内容" : "请写出对应的英语句子");
            }
            return !isEmpty;
        }
    }

    /**
     * Keeps words in display order together with a map from each word to its chip. It is the
     * listener of every chip and forwards taps to one replaceable listener, so setting that
     * listener to null silences all chips at once.
     */
    private static class WordChipGroup implements WordChip.WordChipListener {
        private final List<WordItem> wordOrder;
        private final Map<WordItem, WordChip> chipMap;
        @NonNull
        private final FlowLayoutV2 flowLayout;
        private WordChip.WordChipListener listener;

        private WordChipGroup(@NonNull FlowLayoutV2 flowLayout) {
            this.flowLayout = flowLayout;
            wordOrder = new ArrayList<>();
            chipMap = new HashMap<>();
        }

        void setListener(WordChip.WordChipListener listener) {
            this.listener = listener;
        }

        /**
         * Adding a word that is already present moves it to the end and reuses its chip; for
         * example, order [a, b] followed by addWord(a) becomes [b, a].
         */
        void addWord(@NonNull WordItem wordItem) {
            WordChip chip = null;
            // HashMap lookups use identity, because WordItem does not override equals or hashCode.
            if (chipMap.containsKey(wordItem)) {
                wordOrder.remove(wordItem);
                chip = chipMap.get(wordItem);
                flowLayout.removeView(chip.itemView);
            }
            if (chip == null) {
                chip = WordChip.create(flowLayout);
                chip.listener = this;
                chipMap.put(wordItem, chip);
            }
            chip.bind(wordItem);
            wordOrder.add(wordItem);
            flowLayout.addView(chip.itemView);
        }

        void addWords(Collection<WordItem> words) {
            if (!CollectionUtils2.isEmpty(words)) {
                for (WordItem wordItem : words) {
                    if (wordItem != null) {
                        addWord(wordItem);
                    }
                }
            }
        }

        /**
         * A word that is not in the group is ignored.
         */
        void removeWord(@NonNull WordItem wordItem) {
            if (chipMap.containsKey(wordItem)) {
                wordOrder.remove(wordItem);
                WordChip chip = chipMap.remove(wordItem);
                flowLayout.removeView(chip.itemView);
            }
        }

        /**
         * Empties the order list and the map, and removes every child view of the flow layout.
         */
        void clear() {
            wordOrder.clear();
            chipMap.clear();
            flowLayout.removeAllViews();
        }

        /**
         * No effect for a word that is not in this group.
         */
        void setWordDisabled(@NonNull WordItem wordItem, boolean isDisabled) {
            if (chipMap.containsKey(wordItem)) {
                WordChip chip = chipMap.get(wordItem);
                chip.setDisabled(isDisabled);
            }

        }

        void disableAll() {
            for (WordItem wordItem : wordOrder) {
                setWordDisabled(wordItem, true);
            }
        }

        @NonNull
        List<WordItem> getWords() {
            return wordOrder;
        }

        /**
         * Copies the texts in display order into a new list.
         */
        List<String> getWordTexts() {
            List<String> words = new ArrayList<>(wordOrder.size());
            for (WordItem item : wordOrder) {
                words.add(item.text);
            }
            return words;
        }

        @Override
        public void onChipClick(WordItem wordItem, WordChip chip) {
            if (listener != null) {
                listener.onChipClick(wordItem, chip);
            }
        }
    }

    /**
     * Compares by identity, so each option string gets its own item even when two texts are equal.
     */
    private static class WordItem {
        final String text;

        private WordItem(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Chip view for one word. The selected flag actually tracks the disabled state set by
     * setDisabled.
     */
    private static class WordChip implements View.OnClickListener {
        private final View itemView;
        private final TextView textView;

        private WordItem item;
        private boolean selected;
        private WordChipListener listener;

        static WordChip create(@NonNull ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cl, parent, false);
            return new WordChip(itemView);
        }

        private WordChip(View itemView) {
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.a6t);
            textView.setEnabled(true);
            textView.setOnClickListener(this);
        }

        void bind(WordItem word) {
            this.item = word;
            textView.setText(item.text);
        }

        /**
         * Keeps the flag and the view's enabled state together; onClick checks the flag.
         */
        void setDisabled(boolean disabled) {
            selected = disabled;
            textView.setEnabled(!disabled);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while the chip is disabled or has no listener.
            if (!selected && listener != null) {
                listener.onChipClick(item, this);
            }
        }


        interface WordChipListener {
            void onChipClick(WordItem wordItem, WordChip chip);
        }
    }

    // 按流式布局的每一行在容器中放置横线，至少三行
    private static class WordRowLayouter {
        /**
         * The minimum number of guide lines, even when the flow has fewer rows.
         */
        private static final int MIN_ROWS = 3;
        private final FrameLayout container;
        private final FlowLayoutV2 flowLayout;
        private final LayoutInflater inflater;
        /**
         * Gap used to space extra lines before any real row height is known.
         */
        private final float itemMargin;

        private final float rowSpacing;
        /**
         * Height of the last real row seen by a refresh; 0 until one exists.
         */
        private int rowOffset;

        /**
         * The instance stays reachable through the layout-change listener it registers on the flow
         * layout.
         */
        static void bind(FrameLayout container, FlowLayoutV2 flowLayout) {
            new WordRowLayouter(container, flowLayout);
        }

        private WordRowLayouter(FrameLayout container, FlowLayoutV2 flowLayout) {
            this.container = container;
            this.flowLayout = flowLayout;
            // Turns on row recording, which refreshRows reads through getRowList.
            this.flowLayout.setRecordRows(true);

            inflater = LayoutInflater.from(container.getContext());
            itemMargin = container.getResources().getDimensionPixelSize(R.dimen.bm);
            rowSpacing = this.flowLayout.getRowSpacing();
            // Lines are laid out once now and again after every layout change of the flow.
            refreshRows();
            flowLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    refreshRows();
                }
            });
        }

        /**
         * Sets the number of line views to max(3, rows), then sets top margins. A real row puts
         * its line at its bottom plus half the row spacing. Each extra line moves down by delta,
         * plus another half spacing after the first. With spacing 10, itemMargin 8 and no rows
         * yet, delta is 13 and the margins are 13, 31 and 49.
         */
        private void refreshRows() {
            int rowCount = container.getChildCount();
            List<FlowLayoutV2.RowInfo> rowList = flowLayout.getRowList();
            int flowRows = rowList.size();
            int wantRowCount = Math.max(MIN_ROWS, flowRows);
            for (; rowCount < wantRowCount; rowCount++) {
                container.addView(newRowView());
            }
            // 删除多的
            while (rowCount > wantRowCount) {
                container.removeViewAt(--rowCount);
            }
            int margin = 0;
            float halfSpace = rowSpacing * 0.5f;
            // Computed before the loop, so it uses the row height stored by the previous refresh;
            // the cast truncates any fraction.
            int delta = (int) ((rowOffset == 0 ? itemMargin : rowOffset) + halfSpace);

            for (int i = 0; i < rowCount; i++) {
                if (i < flowRows) {
                    FlowLayoutV2.RowInfo rowInfo = rowList.get(i);
                    margin = (int) (rowInfo.bottom + halfSpace);
                    rowOffset = rowInfo.bottom - rowInfo.top;
                } else {
                    margin += delta;
                    if (i > 0) {
                        margin += halfSpace;
                    }
                }

                setTopMargin(container.getChildAt(i), margin);
            }
        }

        /**
         * Existing margin params are kept; any other params are replaced with full width and a
         * height of 1dp.
         */
        private void setTopMargin(View itemView, int margin) {
            ViewGroup.MarginLayoutParams params;
            if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            } else {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(1f));
            }
            params.topMargin = margin;
            itemView.setLayoutParams(params);
        }

        private View newRowView() {
            // Inflated against the container for its layout params but not attached; refreshRows
            // adds it.
            return inflater.inflate(R.layout.ct, container, false);
        }
    }

}
