package net.fenrezo.android.common.login.model;

import java.io.Serializable;

/**
 * A parent's child (student) as member/getChildByParentId gives it; also stored in the account
 * database, where loginStatus 1 marks the child that the parent is acting for.
 */
public class M_Child implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String studentId;
    private String studentName;
    private String studentHead;
    private String gradeNum;
    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;
    private String areaName;
    private String status;
    private int loginStatus;

    public M_Child() {
    }

    public M_Child(String userId, String studentId, String studentName, String studentHead, String gradeNum,
                   String schoolId, String schoolName, String classId, String className, String areaName,
                   String status, int loginStatus) {
        this.userId = userId;
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentHead = studentHead;
        this.gradeNum = gradeNum;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.classId = classId;
        this.className = className;
        this.areaName = areaName;
        this.status = status;
        this.loginStatus = loginStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentHead() {
        return studentHead;
    }

    public void setStudentHead(String studentHead) {
        this.studentHead = studentHead;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getStatus() {
        return status;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
