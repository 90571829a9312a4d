package net.fenrezo.greendao;

/**
 * class  name /field name to  column name
 *
 */

public class ColumnNameConverter {

    public static final char UNDERSCORE = '_';

    /** <br>
     *     驼峰命名法
     *     例：将 tomTest 转换成 TOM_TEST；
     * @param param  驼峰命名法 命名
     * @return mysql表头 全大写 以_连接 命名
     */
    static String camelToUnderscore(String param) {
        if (param == null || "".equals(param.trim())) {
            return "";
        }
        int len = param.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = param.charAt(i);
            // Each uppercase letter starts a new underscore-separated word. A leading capital
            // therefore gives a leading underscore: TomTest becomes _TOM_TEST. Digits are kept as
            // they are.
            if (Character.isUpperCase(c)) {
                sb.append(UNDERSCORE);
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toUpperCase();
    }

}
