/*
 * Serializable user profile holding identity, role, school, class and contact details, nearly all
 * as strings; only isHeadMaster and the deprecated mLimitRights are ints. It is filled either
 * through the full constructor or through the no-arg constructor plus setters, and read through
 * getters. The only derived value is getPositionOrDutyName. XLLogin refers to a profile by userid
 * and loads it through a DAO session, and RE_Login carries one in the login response.
 */
package net.fenrezo.android.common.login.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class M_User implements Serializable {
    /**
     * A fixed version id, so Java serialization keeps reading instances written by any build that
     * has the same value.
     */
    private static final long serialVersionUID = 6453302939961146140L;

    private String areaCode;
    /**
     * XLLogin.setUser copies this value into its own userId, and XLLogin.getUser loads the profile
     * by that id.
     */
    private String userid;
    private String username;
    /**
     * XLLogin.getUserIcon returns this value, or an empty string when no profile loads.
     */
    private String userhead;
    private String dutyId;
    /**
     * Defaults to an empty string for objects built by the no-arg constructor, as do positionName
     * and relativename; the full constructor overwrites all three, null included.
     */
    private String dutyname = "";
    private String positionId;
    private String positionName = "";
    private String relativeid;
    private String relativename = "";
    private String className;
    private String status;
    /**
     * Yes/no-like values such as this one, isBindChild, isCountryUser and isManager are held as
     * strings, unlike isHeadMaster, which is an int.
     */
    private String isHaveValidChild;
    private String birthday;
    private String sex;
    private String signature;
    private String mobile;
    private String areaName;
    private String email;
    private String emailStatus;
    private String schoolId;
    private String schoolName;
    private String classId;
    private String gradeNum;
    private String loginId;
    private String isBindChild;
    private String isCountryUser;
    private String isManager;
    private int isHeadMaster;

    public M_User() {
    }

    /**
     * Takes every field, with the two deprecated ones at the end, and assigns each value exactly
     * as given, with no checks or defaults.
     */
    public M_User(String areaCode, String userid, String username, String userhead, String dutyId,
                  String dutyname, String positionId, String positionName, String relativeid,
                  String relativename, String className, String status, String isHaveValidChild,
                  String birthday, String sex, String signature, String mobile, String areaName,
                  String email, String emailStatus, String schoolId, String schoolName, String classId,
                  String gradeNum, String loginId, String isBindChild, String isCountryUser, String isManager, int isHeadMaster,
                  List<String> limitModules, int mLimitRights) {
        this.areaCode = areaCode;
        this.userid = userid;
        this.username = username;
        this.userhead = userhead;
        this.dutyId = dutyId;
        this.dutyname = dutyname;
        this.positionId = positionId;
        this.positionName = positionName;
        this.relativeid = relativeid;
        this.relativename = relativename;
        this.className = className;
        this.status = status;
        this.isHaveValidChild = isHaveValidChild;
        this.birthday = birthday;
        this.sex = sex;
        this.signature = signature;
        this.mobile = mobile;
        this.areaName = areaName;
        this.email = email;
        this.emailStatus = emailStatus;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.classId = classId;
        this.gradeNum = gradeNum;
        this.loginId = loginId;
        this.isBindChild = isBindChild;
        this.isCountryUser = isCountryUser;
        this.isManager = isManager;
        this.isHeadMaster = isHeadMaster;
        this.limitModules = limitModules;
        this.mLimitRights = mLimitRights;
    }

    /**
     * Deprecated copy of the limit module codes. LoginSyncCache keeps its own per-user list under
     * its limit modules key and never reads this field.
     */
    @Deprecated
    private List<String> limitModules;

    /**
     * Deprecated int that is still set by the full constructor and by setMLimitRights; it reads 0
     * when never set.
     */
    @Deprecated
    private int mLimitRights;

    @Deprecated
    public List<String> getLimitModules() {
        return limitModules;
    }

    public String getIsCountryUser() {
        return isCountryUser;
    }

    public void setIsCountryUser(String isCountryUser) {
        this.isCountryUser = isCountryUser;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserhead() {
        return userhead;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }


    public String getDutyId() {
        return dutyId;
    }

    public void setDutyId(String dutyId) {
        this.dutyId = dutyId;
    }

    /**
     * Prefers positionName and falls back to dutyname when positionName is null or empty; for
     * example, positionName "" with dutyname "Head" gives "Head".
     */
    public String getPositionOrDutyName() {
        return !TextUtils.isEmpty(positionName) ? positionName : dutyname;
    }

    /**
     * Reads the same field as getDutyname below; both getter names return dutyname.
     */
    public String getDutyName() {
        return dutyname;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getRelativeid() {
        return relativeid;
    }

    public void setRelativeid(String relativeid) {
        this.relativeid = relativeid;
    }

    public String getRelativename() {
        return relativename;
    }

    public void setRelativename(String relativename) {
        this.relativename = relativename;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsHaveValidChild() {
        return isHaveValidChild;
    }

    public void setIsHaveValidChild(String isHaveValidChild) {
        this.isHaveValidChild = isHaveValidChild;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getIsBindChild() {
        return isBindChild;
    }

    public void setIsBindChild(String isBindChild) {
        this.isBindChild = isBindChild;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getDutyname() {
        return dutyname;
    }

    /**
     * The only setter for dutyname, which both getDutyName and getDutyname read.
     */
    public void setDutyname(String dutyname) {
        this.dutyname = dutyname;
    }

    public int getMLimitRights() {
        return mLimitRights;
    }

    public void setMLimitRights(int mLimitRights) {
        this.mLimitRights = mLimitRights;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Deprecated
    public void setLimitModules(List<String> limitModules) {
        this.limitModules = limitModules;
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    /**
     * An int flag, unlike the string flags above, so it reads 0 when never set.
     */
    public int getIsHeadMaster() {
        return isHeadMaster;
    }

    public void setIsHeadMaster(int isHeadMaster) {
        this.isHeadMaster = isHeadMaster;
    }
}
