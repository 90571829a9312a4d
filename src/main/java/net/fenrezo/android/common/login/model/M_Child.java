/*
 * Holds one child record as plain fields with getters and setters and no checks. It is
 * Serializable so a whole child can be written with Java serialization, for example into an Intent
 * extra.
 */
package net.fenrezo.android.common.login.model;

import java.io.Serializable;

/**
 * 家长账号下的孩子（表 M__CHILD）。studentId 为主键；userId 为所属家长的 userId；
 * loginStatus 为 1 表示当前选中的孩子。
 */
public class M_Child implements Serializable {

    /**
     * Fixed so that instances written earlier still deserialize; changing it makes reading data
     * written under the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3806157282049461538L;

    private String studentId;
    private String studentName;
    private String studentHead;
    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;
    /**
     * Kept as a String, as are all the ids, so values are stored exactly as given, without
     * parsing.
     */
    private String gradeNum;
    private String areaName;
    private String status;
    private String userId;
    /**
     * Defaults to 0 when not set, which by the class comment's rule means not the selected child.
     */
    private int loginStatus;

    /**
     * Leaves every String field null and loginStatus 0.
     */
    public M_Child() {
    }

    /**
     * Takes all twelve fields by position; eleven are Strings, so swapping two of them, such as
     * schoolId and schoolName, still compiles and stores the wrong values.
     */
    public M_Child(String studentId, String studentName, String studentHead, String schoolId, String schoolName,
            String classId, String className, String gradeNum, String areaName, String status, String userId,
            int loginStatus) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentHead = studentHead;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.classId = classId;
        this.className = className;
        this.gradeNum = gradeNum;
        this.areaName = areaName;
        this.status = status;
        this.userId = userId;
        this.loginStatus = loginStatus;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentHead() {
        return studentHead;
    }

    public void setStudentHead(String studentHead) {
        this.studentHead = studentHead;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /**
     * Changes only this object; nothing here stops other children of the same parent from also
     * being 1.
     */
    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
