package net.fenrezo.android.media.resourceselect.model;

import java.io.Serializable;

/**
 * One lesson of a textbook unit. unitName is set on the first lesson of each unit so the list can
 * show the unit header there; isSelect marks the chosen lesson.
 */
public class M_Lesson implements Serializable {
    private String lessonid;
    private String lessonname;
    private String unitName;
    public transient boolean isSelect;

    public String getLessonid() {
        return lessonid;
    }

    public String getLessonname() {
        return lessonname;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
