/*
 * Calls a method by class and method name through reflection, for instance or static targets.
 * invoke scans the class's public methods, including inherited ones, for the first whose name
 * matches and whose parameter types match the runtime classes of the arguments exactly, then calls
 * it. Every failure, whether class not found, no matching method or the call throwing, is caught
 * and printed, and the caller gets null. A null result therefore cannot tell a failure apart from
 * a method that returned null.
 */
package net.fenrezo.android.common.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static final String CONTACT_MANAGER_CLASS = "net.fenrezo.im.util.helper.contact.ContactManger";
    public static final String IS_IN_CONTACT_METHOD = "isInContact";
    public static final String GET_INSTANCE_METHOD = "getInstance";
    public static final String REFRESH_CONTACT_LIST_METHOD = "refreshContactList";

    // 仅供静态方法调用
    public static Object invokeStatic(String className, String methodName, Object... args) {
        return invoke(className, methodName, null, args);
    }

    public static Object invoke(String className, String methodName, Object o, Object... args) {
        Object result = null;
        try {
            Class<?> targetClass = Class.forName(className);
            // getMethods returns public members only, inherited ones included, so private or
            // protected methods are never found.
            Method[] methods = targetClass.getMethods();
            Method targetMethod = null;
            for (Method method : methods) {
                if (methodName.equals(method.getName()) && matchesArguments(method, args)) {
                    targetMethod = method;
                    break;
                }
            }
            if (targetMethod != null) {
                result = targetMethod.invoke(o, args);
            } else {
                throw new NoSuchMethodException("No such method '" + methodName + "' in " + className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matching is exact class equality: an argument "a" fits foo(String) but not foo(Object), and
     * an Integer never fits an int parameter. Any null argument never counts as a match.
     */
    private static boolean matchesArguments(@NonNull Method method, @Nullable Object... paramList) {
        // paramList is null when a caller passes a literal null as the varargs array; it then
        // counts as zero arguments.
        int paramCount = paramList == null ? 0 : paramList.length;
        Class<?>[] paramTypes = method.getParameterTypes();
        int methodParamCount = paramTypes.length;
        if (paramCount != methodParamCount) {
            return false;
        }
        if (paramCount == 0) {
            return true;
        }

        int matchCount = 0;
        for (int index = 0; index < paramTypes.length; index++) {
            if (paramList[index] != null && paramTypes[index] == paramList[index].getClass()) {
                matchCount++;
            }
        }
        return matchCount == paramCount;
    }
}
