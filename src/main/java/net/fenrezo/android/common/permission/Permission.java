/*
 * Immutable value that pairs a permission name with its grant result. equals and hashCode both use
 * name and granted, so the same name with different results counts as unequal.
 */
package net.fenrezo.android.common.permission;

/**
 * 表示一个权限
 *
 */
public class Permission {
    /**
     * 权限名称
     */
    public final String name;
    /**
     * 是否允许
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        Permission that = (Permission) o;

        // name is dereferenced here and in hashCode, so it must be non-null.
        return granted == that.granted && name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                '}';
    }
}
