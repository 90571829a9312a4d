/*
 * Pairs one unit score record from the practice lesson response with its parent unit's id and
 * name, plus two int codes for how the row is laid out.
 */
package net.fenrezo.xuelec2.sys.model;

public class PracticeLessonEntity {
    public RE_PracticeLessonInfo.UnitScoreDTOsBean unitScoreDTOsBean;
    public String punitId;
    public String punitName;

    /**
     * Defaults to 0, which equals TYPE_ITEM_VIEW.
     */
    public int itemType = 0;
    public int viewType;

    public static final int TYPE_ITEM_VIEW = 0;
    public static final int TYPE_ITEM_TITLE_LAYOUT = 1;

    public static final int TYPE_VIEW_ALL = 2;
    public static final int TYPE_VIEW_BOTTOM = 1;
    public static final int TYPE_VIEW_TOP = 3;

}
