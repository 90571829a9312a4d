/*
 * Hosts a tabbed picker of images, videos and cloud resources, configured from the extras that
 * ResourceSelectBuilder writes. initView reads the limits and type, then moves each preselected
 * resource that has a disk id from selectedResources into pickedResources. Fragments read both
 * lists through the ResourceSelectListener methods and report changes through onCountChanged.
 * setupPager chooses the pages from selectType and keeps the title-bar count in step with page
 * changes. submit joins both lists, checks the mobile network through ResourceSelectHelper and
 * returns either M_Resource objects or their paths under EXTRA_RE_SELECTED_LIST.
 */
package net.fenrezo.android.media.resourceselect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fenrezo.android.common.base.WeakFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.common.widget.XLTabLayout;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.fragment.CloudResourceFragment;
import net.fenrezo.android.media.resourceselect.fragment.ImageSelectFragment;
import net.fenrezo.android.media.resourceselect.fragment.ResourceSelectFragment;
import net.fenrezo.android.media.resourceselect.fragment.VideoResourceFragment;
import net.fenrezo.android.media.resourceselect.type.ResourceType;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class XLResourceSelectActivity extends XLBaseSwipeBackActivity implements ResourceSelectFragment.ResourceSelectListener {

    /**
     * Key under which the chosen resources, or their path strings, are returned to the caller.
     */
    public static final String EXTRA_RE_SELECTED_LIST = "PARAM_RE_SELECTED_LIST";
    /**
     * Key of the preselected list sent in by ResourceSelectBuilder; initView reads the same
     * literal.
     */
    static final String EXTRA_RQ_SELECTED_LIST = "PARAM_RQ_SELECTED_LIST";

    protected int currentPage = 0;
    protected int maxCount;
    protected int maxVideoCount;
    protected ResourceType selectType;

    protected XLActionbarLayout titleBar;
    protected XLTabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * The resources the caller passed in, minus those moved to pickedResources; not null once
     * initView has run.
     */
    protected ArrayList<M_Resource> selectedResources;
    /**
     * Counted together with selectedResources; it starts with the preselected items that have a
     * disk id and is handed out through getPendingResources.
     */
    protected ArrayList<M_Resource> pickedResources;

    protected String thirdType;
    protected String thirdLessonId;

    protected boolean forceReturnResModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_select);
        setStatusBarColor(getResources().getColor(R.color.blue));

    }

    @Override
    protected void initView() {
        selectType = (ResourceType) getIntent().getSerializableExtra("PARAM_SELECT_TYPE");
        // The defaults 9 and 1 mirror the builder's own defaults.
        maxCount = getIntent().getIntExtra("PARAM_MAX_COUNT", 9);
        maxVideoCount = getIntent().getIntExtra("PARAM_VIDEO_MAX_COUNT", 1);
        // A missing extra gives null here, which is replaced by an empty list below.
        selectedResources = (ArrayList<M_Resource>) getIntent().getSerializableExtra("PARAM_RQ_SELECTED_LIST");
        forceReturnResModel = getIntent().getBooleanExtra("PARAM_FORCE_RETURN_RES_MODEL", false);

        if (selectedResources == null) {
            selectedResources = new ArrayList<>();
        }
        pickedResources = new ArrayList<>();
        // Must run after both lists exist, since it reads selectedResources and adds to
        // pickedResources.
        convertDiskResources();
        thirdType = getIntent().getStringExtra("PARAM_THIRD_TYPE");
        // Both third-party values are turned into empty strings when absent, before
        // CloudResourceFragment receives them.
        if (TextUtils.isEmpty(thirdType)) {
            thirdType = "";
        }
        thirdLessonId = getIntent().getStringExtra("PARAM_THIRD_LESSION_ID");
        if (thirdLessonId == null) {
            thirdLessonId = "";
        }

        if (pickedResources == null) {
            pickedResources = new ArrayList<>();
        }
    }

    @Override
    protected void initData() {
        titleBar = findView(R.id.xlab_titlebar_resource_select);
        tabLayout = findView(R.id.tabLayout_resource_select);
        viewPager = findView(R.id.vp_resource_select);
        setupPager();
    }

    private void setupPager() {
        // Pages are created on demand by getFragmentForPosition, and the page count comes from
        // selectType.
        WeakFragmentPagerAdapter adapter = new WeakFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            protected Fragment createFragment(int pos) {
                return getOrCreateFragment(pos);
            }

            protected XLBaseFragment getOrCreateFragment(int position) {
                return getFragmentForPosition(position, selectType);
            }

            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Builds a fresh fragment for the position only to read its keyword field as the
                // tab title; the cast requires every page fragment to be a ResourceSelectFragment.
                return ((ResourceSelectFragment) getFragmentForPosition(position, selectType)).keyword;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the page and redraws the count from both lists on every page switch.
                currentPage = position;
                refreshSelectedCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // With a single page the tabs are hidden and only that page is shown.
        if (getPageCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // Shows the starting count, which already includes any preselected resources.
        onCountChanged(getSelectedCount(), maxCount);
    }

    protected void refreshSelectedCount() {
        //滑动后更改 右边的显示
        onCountChanged(getSelectedCount(), maxCount);
    }

    /**
     * IMAGE_AND_VIDEO gives 2 pages, ALL gives 3, and every other type, including VIDEO and
     * THIRD_PARTY, gives 1.
     */
    private int getPageCount() {
        int count;
        switch (selectType) {
            case IMAGE_AND_VIDEO:
                count = 2;
                break;
            case ALL:
                count = 3;
                break;
            case VIDEO:
            case THIRD_PARTY:
            default:
                count = 1;
        }
        return count;
    }

    /**
     * && binds tighter than ||, so position 1 is always video and position 2 always cloud, while
     * position 0 depends on the type. IMAGE_AND_VIDEO yields image then video, ALL yields image,
     * video, cloud, VIDEO yields video, THIRD_PARTY yields cloud, and any other type yields image.
     */
    protected XLBaseFragment getFragmentForPosition(int position, ResourceType selectType) {
        XLBaseFragment fragment;
        if (position == 0 && selectType == ResourceType.VIDEO || position == 1) {
            fragment = VideoResourceFragment.newInstance();
        } else if (position == 0 && selectType == ResourceType.THIRD_PARTY || position == 2) {
            // Cloud pages receive the normalised third-party type and lesson id.
            fragment = CloudResourceFragment.newInstance(thirdType, thirdLessonId);
        } else {
            fragment = ImageSelectFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Id za submits the combined list; id z8 closes without setting a result.
        if (i == R.id.za) {
            submit();

        } else if (i == R.id.z8) {
            finish();

        }
    }

    @Override
    public ArrayList<M_Resource> getSelectedResources() {
        return selectedResources;
    }

    @Override
    public void onCountChanged(int selectedCount, int totalCount) {
        // Writes the selected and total counts into the title bar's right-hand text using the
        // default locale.
        titleBar.setRightText(String.format(Locale.getDefault(), "", selectedCount, totalCount));
    }

    @Override
    public ArrayList<M_Resource> getPendingResources() {
        return pickedResources;
    }

    @Override
    public int getSelectedCount() {
        // Counts both lists, so preselected and newly picked resources share the same maxCount
        // limit.
        return selectedResources.size() + pickedResources.size();
    }

    @Override
    public int getSelectedImageCount() {
        // Counts the entries of both lists whose file type equals "6"; getVideoCount below does
        // the same for "4".
        List<M_Resource> allResources = new ArrayList<>();
        allResources.addAll(selectedResources);
        allResources.addAll(pickedResources);
        int count = 0;
        for (M_Resource resource : allResources) {
            count = "6".equals(resource.getFileType()) ? count + 1 : count;
        }
        return count;
    }

    @Override
    public int getVideoCount() {
        List<M_Resource> allResources = new ArrayList<>();
        allResources.addAll(selectedResources);
        allResources.addAll(pickedResources);
        int count = 0;
        for (M_Resource resource : allResources) {
            count = "4".equals(resource.getFileType()) ? count + 1 : count;
        }
        return count;
    }

    @Override
    public void setSelectedResources(final ArrayList<M_Resource> resources) {
        // The result is returned only when ResourceSelectHelper runs onProceed after its
        // mobile-network check.
        ResourceSelectHelper.checkMobileNetworkThenRun(this, contentView, resources,
                getString(R.string.alert_net_work_upload), new ResourceSelectHelper.OnProceedListener() {
                    @Override
                    public void onProceed() {
                        returnResult(resources);
                    }
                });
    }

    private void returnResult(ArrayList<M_Resource> resources) {
        Intent data = new Intent();
        // With forceReturnResModel, THIRD_PARTY or ALL, the result holds M_Resource objects; any
        // other type returns one string per resource from getAvailablePathOrUrl, so the caller
        // must read the extra with the matching type.
        if (forceReturnResModel) {
            data.putExtra(EXTRA_RE_SELECTED_LIST, resources);
        } else {
            if (selectType == ResourceType.THIRD_PARTY || selectType == ResourceType.ALL) {
                data.putExtra(EXTRA_RE_SELECTED_LIST, resources);
            } else {
                ArrayList<String> paths = new ArrayList<>();
                for (M_Resource resource : resources) {
                    paths.add(resource.getAvailablePathOrUrl());
                }
                data.putExtra(EXTRA_RE_SELECTED_LIST, paths);
            }
        }

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public int getMaxImageCount() {
        // The image limit is the same maxCount used for the total.
        return maxCount;
    }

    @Override
    public int getMaxVideoCount() {
        return maxVideoCount;
    }

    public void submit() {
        // Preselected resources come first in the returned list, then the picked ones.
        ArrayList<M_Resource> resources = new ArrayList<>();
        resources.addAll(selectedResources);
        resources.addAll(pickedResources);
        setSelectedResources(resources);
    }

    private void convertDiskResources() {
        // The Rx chain runs without a scheduler, so it completes inside initView before the pager
        // reads the lists. toList emits a single list, possibly empty, after filtering.
        Observable.from(selectedResources)
                .filter(new Func1<M_Resource, Boolean>() {
                    @Override
                    public Boolean call(M_Resource resource) {
                        return hasDiskId(resource);
                    }

                    public Boolean hasDiskId(M_Resource resource) {
                        return !TextUtils.isEmpty(resource.getDiskId());
                    }
                })
                .toList()
                .subscribe(new Action1<List<M_Resource>>() {
                    @Override
                    public void call(List<M_Resource> resources) {
                        addDiskResources(resources);
                    }

                    public void addDiskResources(List<M_Resource> resources) {
                        // Each disk-backed item is added to pickedResources and removed from
                        // selectedResources, so the pending list starts with these items.
                        pickedResources.addAll(resources);
                        selectedResources.removeAll(resources);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
