/*
 * Collects selection limits, the resource type, third-party parameters and preselected resources
 * in a fluent builder, then starts XLResourceSelectActivity through ActivityStarter. Each setter
 * returns the builder so that calls can be chained. The values are written as intent extras in
 * putLandscapeExtra, whose keys must match what XLResourceSelectActivity.initView reads. Starting
 * always goes through launch, which asks for storage permission first and calls
 * ActivityStarter.start only when it is granted.
 */
package net.fenrezo.android.media.resourceselect.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

import net.fenrezo.android.common.component.ActivityStarter;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.media.resourceselect.type.ResourceType;

public class ResourceSelectBuilder extends ActivityStarter {

    /**
     * Overridden only to narrow the return type to ResourceSelectBuilder; it delegates to
     * setRequestCode2, which calls the superclass version.
     */
    @Override
    public ResourceSelectBuilder setRequestCode(int requestCode) {
        return setRequestCode2(requestCode);
    }

    /**
     * These defaults match the fallbacks XLResourceSelectActivity uses when an int extra is
     * absent: 9 in total and 1 video.
     */
    private int maxCount = 9;
    private int maxVideoCount = 1;
    private ResourceType selectType = ResourceType.IMAGE_AND_VIDEO;
    private boolean forceReturnResModel = false;
    private String thirdLessonId = "";
    private String thirdType = "";
    /**
     * Null rather than an empty list when nothing is preselected; the receiving activity replaces
     * a null list with an empty one.
     */
    private ArrayList<M_Resource> selectedResources = null;

    public ResourceSelectBuilder(Activity activity) {
        super(activity);
    }

    public ResourceSelectBuilder(Fragment fragment) {
        super(fragment);
    }

    public static ResourceSelectBuilder fromFragment(Fragment fragment) {
        return new ResourceSelectBuilder(fragment);
    }

    public static ResourceSelectBuilder fromActivity(Activity context) {
        return new ResourceSelectBuilder(context);
    }

    @Override
    protected Class<? extends Activity> defaultTargetClass() {
        return XLResourceSelectActivity.class;
    }

    public ResourceSelectBuilder setRequestCode2(int requestCode) {
        super.setRequestCode(requestCode);
        return this;
    }

    public ResourceSelectBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ResourceSelectBuilder setMaxVideoCount(int maxVideoCount) {
        this.maxVideoCount = maxVideoCount;
        return this;
    }

    public ResourceSelectBuilder setResourceType(ResourceType selectType) {
        this.selectType = selectType;
        return this;
    }

    public ResourceSelectBuilder setThirdLessonId(String thirdLessonId) {
        this.thirdLessonId = thirdLessonId;
        return this;
    }

    public ResourceSelectBuilder setThirdType(String thirdType) {
        this.thirdType = thirdType;
        return this;
    }

    /**
     * Copies the collection so that later changes by the caller do not reach the extra; a
     * collection that CollectionUtils2.isEmpty reports as empty stores null instead.
     */
    public ResourceSelectBuilder setSelectedResources(Collection<M_Resource> selectedResources) {
        if (!CollectionUtils2.isEmpty(selectedResources)) {
            this.selectedResources = new ArrayList<>(selectedResources);
        } else {
            this.selectedResources = null;
        }
        return this;
    }

    public ResourceSelectBuilder setForceReturnResModel(boolean resModel) {
        this.forceReturnResModel = resModel;
        return this;
    }

    @Override
    protected void putLandscapeExtra(Intent targetIntent) {
        super.putLandscapeExtra(targetIntent);
        targetIntent.putExtra("PARAM_MAX_COUNT", maxCount);
        targetIntent.putExtra("PARAM_VIDEO_MAX_COUNT", maxVideoCount);
        targetIntent.putExtra("PARAM_SELECT_TYPE", selectType);
        targetIntent.putExtra("PARAM_THIRD_TYPE", thirdType);
        targetIntent.putExtra("PARAM_THIRD_LESSION_ID", thirdLessonId);
        targetIntent.putExtra(XLResourceSelectActivity.EXTRA_RQ_SELECTED_LIST, selectedResources);
        targetIntent.putExtra("PARAM_FORCE_RETURN_RES_MODEL", forceReturnResModel);
    }

    /**
     * Routes a plain start through launch with no anchor view, so the permission request is never
     * skipped.
     */
    @Override
    public void start() {
        launch(null);
    }

    /**
     * The anchor view is passed on to PermissionRequester and may be null. If permission is
     * refused, nothing is started and no result reaches the caller.
     */
    public void launch(@Nullable View anchorView) {
        PermissionRequester.requestStorage(anchorView, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // The qualified super call reaches ActivityStarter.start from inside the
                    // callback; calling start() here would loop back into launch.
                    ResourceSelectBuilder.super.start();
                }
            }
        });
    }
}
