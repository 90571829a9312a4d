/*
 * Plain holder of a class id and its display name, with getters and setters and no checks.
 */
package net.fenrezo.xuelec2.sys.model;

/**
 * 班级选择器中的一个班级；classId 为空表示全部班级。
 */
public class M_ClassInfo {

    private String classId;
    private String className;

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
}
