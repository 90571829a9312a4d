/*
 * Book record made of string fields plus a list of units, both Parcelable and Serializable. The
 * parcel form carries only the id, name, subject name and grade name, so every other field is null
 * after a parcel round trip. The yes/no fields are stored as strings and read back as booleans
 * that are true only for exactly "1". toString gives the book name, so string conversion shows the
 * name.
 */
package net.fenrezo.android.media.resourceselect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class M_Book implements Parcelable, Serializable {
    private String bookid;
    private String bookname;
    private String subjectid;
    private String subjectname;
    private String gradeNum;
    private String gradename;
    private String semesterNume;
    private String semesterDesc;
    private String smallurl;
    private String isSyncClass;
    private String ismain;
    private String isHaveMagicWork;
    private String isHaveSyncClass;
    private String canSendSpoken;
    private String lastLessonId;
    private List<M_Unit> units;
    private String inStore;

    public M_Book() {
    }

    /**
     * A null parcel leaves every field null. The reads must stay in the same order that
     * writeToParcel writes them: id, name, subject name, grade name.
     */
    public M_Book(Parcel in) {
        if (in != null) {
            bookid = in.readString();
            bookname = in.readString();
            subjectname = in.readString();
            gradename = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these four strings are written. A new field added here needs a matching read at the
        // same position in the Parcel constructor, or every later read shifts.
        dest.writeString(bookid);
        dest.writeString(bookname);
        dest.writeString(subjectname);
        dest.writeString(gradename);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Rebuilds books from a parcel; newArray returns an array of nulls of the requested size.
     */
    public static final Creator<M_Book> CREATOR = new Creator<M_Book>() {
        @Override
        public M_Book createFromParcel(Parcel in) {
            return new M_Book(in);
        }

        @Override
        public M_Book[] newArray(int size) {
            return new M_Book[size];
        }
    };

    /**
     * ismain has no String getter; getIsMain reads it as a boolean.
     */
    public void setIsmain(String ismain) {
        this.ismain = ismain;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public String getSemesterNume() {
        return semesterNume;
    }

    public void setSemesterNume(String semesterNume) {
        this.semesterNume = semesterNume;
    }

    public String getSemesterDesc() {
        return semesterDesc;
    }

    public void setSemesterDesc(String semesterDesc) {
        this.semesterDesc = semesterDesc;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public void setSmallurl(String smallurl) {
        this.smallurl = smallurl;
    }

    public String getIsSyncClass() {
        return isSyncClass;
    }

    public void setIsSyncClass(String isSyncClass) {
        this.isSyncClass = isSyncClass;
    }

    /**
     * Only an exact "1" counts, so null, "0", "true" or " 1" all give false.
     */
    public boolean getIsMain() {
        return "1".equals(ismain);
    }

    public boolean getIsHaveMagicWork() {
        return "1".equals(isHaveMagicWork);
    }

    public void setIsHaveMagicWork(String isHaveMagicWork) {
        this.isHaveMagicWork = isHaveMagicWork;
    }

    public boolean getIsHaveSyncClass() {
        return "1".equals(isHaveSyncClass);
    }

    public void setIsHaveSyncClass(String isHaveSyncClass) {
        this.isHaveSyncClass = isHaveSyncClass;
    }

    public boolean getCanSendSpoken() {
        return "1".equals(canSendSpoken);
    }

    public void setCanSendSpoken(String canSendSpoken) {
        this.canSendSpoken = canSendSpoken;
    }

    public String getLastLessonId() {
        return lastLessonId;
    }

    public void setLastLessonId(String lastLessonId) {
        this.lastLessonId = lastLessonId;
    }

    /**
     * Returns the stored list itself and is null until setUnits is called.
     */
    public List<M_Unit> getUnits() {
        return units;
    }

    public void setUnits(List<M_Unit> units) {
        this.units = units;
    }

    public String getInStore() {
        return inStore;
    }

    public void setInStore(String inStore) {
        this.inStore = inStore;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return bookname;
    }
}
