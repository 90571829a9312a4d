package net.fenrezo.android.media.resourceselect.model;

import java.io.Serializable;
import java.util.List;

/**
 * One unit of a textbook with its lessons.
 */
public class M_Unit implements Serializable {
    private String unitname;
    private List<M_Lesson> lessons;

    public String getUnitname() {
        return unitname;
    }

    public List<M_Lesson> getLessons() {
        return lessons;
    }
}
