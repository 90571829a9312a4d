package net.fenrezo.android.media.resourceselect.model;

import java.io.Serializable;

/**
 * The lesson chosen for cloud resources, kept as JSON in AppPreferences and passed back as an
 * extra.
 */
public class M_LessonUnit implements Serializable {
    public String lessonId;
    public String lessonName;
    public String subjectName;
}
