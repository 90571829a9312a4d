/*
 * Starts the resource picker by wrapping ResourceSelectBuilder in fixed recipes, from an Activity
 * or a Fragment, for images, videos, both, or all types. Each recipe sets a request code, a
 * resource type and limits, optionally preselected resources, and then calls launch with a view.
 * The static helpers work out remaining slots against a total of 9 or 1. They also split a list by
 * whether each item has a non-empty file key. startRemainingSelect combines these, so keyed items
 * count against the limit while only unkeyed items are preselected.
 */
package net.fenrezo.android.media.resourceselect.helper;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.media.resourceselect.activity.ResourceSelectBuilder;
import net.fenrezo.android.media.resourceselect.type.ResourceType;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

public class ResourceSelectLauncher {
    public static final int MIN_SELECT_COUNT = 1;
    /**
     * The value 9 matches the literal 9 used in countRemainingSlots, countRemainingSlotsByPaths
     * and startRemainingSelect; changing one without the others makes them disagree.
     */
    public static final int MAX_SELECT_COUNT = 9;

    public static final int MAX_SELECTABLE_COUNT = 9;

    /**
     * Both the overall limit and the video limit get maxSelectCount, and nothing is preselected.
     */
    public static void startImageSelect(Activity context, View view, int requestCode, int maxSelectCount) {
        ResourceSelectBuilder.fromActivity(context)
                .setResourceType(ResourceType.IMAGE)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxSelectCount)
                .setRequestCode(requestCode)
                .launch(view);
    }

    /**
     * Seeds the picker with originList as already selected; maxSelectCount is the total limit, not
     * what remains after originList.
     */
    public static void startImageSelectWithList(Activity context, View view, int requestCode, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE)
                .setSelectedResources(originList)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxSelectCount)
                .launch(view);
    }

    /**
     * Fragment counterpart of startImageSelectWithList, with originList preselected.
     */
    public static void startImageSelectForFragment(Fragment context, View view, int requestCode, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromFragment(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE)
                .setSelectedResources(originList)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxSelectCount)
                .launch(view);
    }

    /**
     * Fragment counterpart of startImageSelect, with no preselection.
     */
    public static void startImageSelectForFragment(Fragment context, View view, int requestCode, int maxSelectCount) {
        ResourceSelectBuilder.fromFragment(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxSelectCount)
                .launch(view);
    }

    /**
     * Video-only picker; both limits get maxSelectCount.
     */
    public static void startVideoSelect(Activity context, View view, int requestCode, int maxSelectCount) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.VIDEO)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxSelectCount)
                .launch(view);
    }

    /**
     * Video picker seeded with originList; the limit covers the whole selection.
     */
    public static void startVideoSelectWithList(Activity context, View view, int requestCode, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.VIDEO)
                .setSelectedResources(originList)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxSelectCount)
                .launch(view);
    }

    /**
     * maxVideoCount comes before maxSelectCount in the parameters, so swapped arguments still
     * compile; e.g. passing 1 and 9 sets the video limit to 1 and the overall limit to 9.
     */
    public static void startImageAndVideoSelect(Activity context, View view, int requestCode, int maxVideoCount, int maxSelectCount) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE_AND_VIDEO)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxVideoCount)
                .launch(view);
    }

    /**
     * Fragment counterpart of startImageAndVideoSelect, with no preselection.
     */
    public static void startImageAndVideoSelectForFragment(Fragment context, View view, int requestCode, int maxVideoCount, int maxSelectCount) {
        ResourceSelectBuilder.fromFragment(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE_AND_VIDEO)
                .setMaxCount(maxSelectCount)
                .setMaxVideoCount(maxVideoCount)
                .launch(view);
    }

    /**
     * Here setMaxVideoCount is called before setMaxCount, the reverse of the variants without a
     * list.
     */
    public static void startImageAndVideoSelectWithList(Activity context, View view, int requestCode, int maxVideoCount, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE_AND_VIDEO)
                .setSelectedResources(originList)
                .setMaxVideoCount(maxVideoCount)
                .setMaxCount(maxSelectCount)
                .launch(view);
    }

    /**
     * Fragment counterpart of startImageAndVideoSelectWithList.
     */
    public static void startImageAndVideoSelectForFragmentWithList(Fragment context, View view, int requestCode, int maxVideoCount, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromFragment(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE_AND_VIDEO)
                .setSelectedResources(originList)
                .setMaxVideoCount(maxVideoCount)
                .setMaxCount(maxSelectCount)
                .launch(view);
    }

    /**
     * Example: with 3 keyed and 2 unkeyed items, remain is 9 - 3 = 6, the 2 unkeyed items are
     * preselected, and the video limit is fixed at 1. A null list gives remain 9 and a null
     * preselection. More than 9 keyed items makes remain negative, and that value is passed on
     * unchanged.
     */
    public static void startRemainingSelect(Fragment context, View view, int requestCode, List<M_Resource> originList) {
        int allCount = 9;
        int remain = allCount - countKeyedResources(originList);
        List<M_Resource> unkeys = filterUnkeyedResources(originList);
        ResourceSelectBuilder.fromFragment(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.IMAGE_AND_VIDEO)
                .setSelectedResources(unkeys)
                .setMaxVideoCount(1)
                .setMaxCount(remain)
                .launch(view);
    }

    /**
     * Picker for all types started from an XLBaseActivity; thirdType and thirdLessonId go to the
     * builder unchanged.
     */
    public static void startAllSelect(XLBaseActivity context,
                                      View view,
                                      int requestCode,
                                      String thirdType,
                                      String thirdLessonId,
                                      int maxVideoCount,
                                      int maxSelectCount) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.ALL)
                .setMaxVideoCount(maxVideoCount)
                .setMaxCount(maxSelectCount)
                .setThirdType(thirdType)
                .setThirdLessonId(thirdLessonId)
                .launch(view);
    }

    /**
     * Same as startAllSelect, plus originList as the preselection.
     */
    public static void startAllSelectWithList(XLBaseActivity context, View view, int requestCode, String thirdType, String thirdLessonId, int maxVideoCount, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromActivity(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.ALL)
                .setSelectedResources(originList)
                .setMaxVideoCount(maxVideoCount)
                .setMaxCount(maxSelectCount)
                .setThirdType(thirdType)
                .setThirdLessonId(thirdLessonId)
                .launch(view);
    }

    /**
     * Takes a support Fragment and passes originList as the preselection, along with the
     * third-party type and lesson id.
     */
    public static void startAllSelectForFragment(Fragment context, View view, int requestCode, String thirdType, String thirdLessonId, int maxVideoCount, int maxSelectCount, List<M_Resource> originList) {
        ResourceSelectBuilder.fromFragment(context)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.ALL)
                .setSelectedResources(originList)
                .setMaxVideoCount(maxVideoCount)
                .setMaxCount(maxSelectCount)
                .setThirdType(thirdType)
                .setThirdLessonId(thirdLessonId)
                .launch(view);
    }

    /**
     * Starts from an XLBaseFragment with no preselected resources.
     */
    public static void startAllSelectForContext(XLBaseFragment fragment, View view, int requestCode, String thirdType, String thirdLessonId, int maxVideoCount, int maxSelectCount) {
        ResourceSelectBuilder.fromFragment(fragment)
                .setRequestCode(requestCode)
                .setResourceType(ResourceType.ALL)
                .setMaxVideoCount(maxVideoCount)
                .setMaxCount(maxSelectCount)
                .setThirdType(thirdType)
                .setThirdLessonId(thirdLessonId)
                .launch(view);
    }

    public static int countRemainingSlots(List<M_Resource> originList) {
        // Counts every item, keyed or not; a null list throws NullPointerException, and more than
        // 9 items gives a negative result.
        return 9 - originList.size();
    }

    public static int countRemainingSlotsByPaths(List<M_Resource> originList) {
        // Unlike countRemainingSlots, subtracts only what ResourceSelectHelper.countImages
        // reports, not the list size.
        return 9 - ResourceSelectHelper.countImages(originList);
    }

    public static int countRemainingSingleSlot(List<M_Resource> originList) {
        // Returns 1 minus the video count: 1 with no videos, 0 with one, and negative with more.
        return 1 - ResourceSelectHelper.countVideos(originList);
    }

    public static int countKeyedResources(List<M_Resource> originList) {
        int count = 0;
        // A null or empty list counts 0; each item with a non-empty file key adds one, so 2 keyed
        // and 3 unkeyed items give 2.
        if (CollectionUtils2.isEmpty(originList)) {
            return count;
        }

        for (M_Resource resource : originList) {
            count = TextUtils.isEmpty(resource.getFileKey())
                    ? count
                    : count + 1;
        }
        return count;
    }

    public static List<M_Resource> filterUnkeyedResources(List<M_Resource> originList) {
        // Null in gives null out, which startRemainingSelect passes as its preselection; an empty
        // input gives a new empty list.
        if (originList == null) {
            return null;
        }
        List<M_Resource> result = new ArrayList<>();
        for (M_Resource resource : originList) {
            if (TextUtils.isEmpty(resource.getFileKey())) {
                result.add(resource);
            }
        }
        return result;
    }

    public static ArrayList<M_Resource> filterKeyedResources(List<M_Resource> originList) {
        // Unlike filterUnkeyedResources, a null input yields an empty ArrayList, never null;
        // together the two filters split a list by file key.
        ArrayList<M_Resource> result = new ArrayList<>();;

        if(originList == null) {
            return result;
        }

        for(M_Resource resource : originList) {
            if (!TextUtils.isEmpty(resource.getFileKey())) {
                result.add(resource);
            }
        }
        return result;
    }

    public static List<M_Resource> removeByDiskId(List<M_Resource> originList, M_Resource resource) {
        // A resource without a disk ID never matches, and the list comes back untouched.
        if (TextUtils.isEmpty(resource.getDiskId())) {
            return originList;
        }
        // Removes in place only the first item with an equal disk ID, so originList must be
        // mutable; the break right after remove stops the loop before the iterator advances again,
        // which avoids ConcurrentModificationException.
        for (M_Resource item : originList) {
            if (TextUtils.equals(item.getDiskId(), resource.getDiskId())) {
                originList.remove(item);
                break;
            }
        }
        return originList;
    }
}
