package net.fenrezo.android.media.resourceselect.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * Answer of teacherWork/v3/getUnits: the book with its units and lessons.
 */
public class RE_GetUnits extends RE_Result {
    private M_Book book;

    public M_Book getBook() {
        return book;
    }
}
