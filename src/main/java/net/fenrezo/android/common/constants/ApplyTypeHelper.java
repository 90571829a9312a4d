/*
 * Defines the two extra keys that carry an apply record's id and type, and checks whether a type
 * string is one of the six codes in the nested interface. The check parses the string to an int
 * and accepts only values that match a case in that interface.
 */
package net.fenrezo.android.common.constants;

import net.fenrezo.android.common.tools.NumberUtils;

public final class ApplyTypeHelper {

    public static final String APPLY_ID_KEY = "applyId";
    public static final String APPLY_TYPE_KEY = "applyType";

    public static boolean isValidApplyType(String pTypeStr) {
        // The -1 passed as the fallback matches no case below, so a string that yields it is
        // rejected; "3" passes, while "7" fails.
        int iType = NumberUtils.parseIntOr(pTypeStr, -1);
        switch (iType) {
            case ApplyTypeHelper.ApplyTypeCode.TYPE_ONE:
            case ApplyTypeHelper.ApplyTypeCode.TYPE_TWO:
            case ApplyTypeHelper.ApplyTypeCode.TYPE_THREE:
            case ApplyTypeHelper.ApplyTypeCode.TYPE_FOUR:
            case ApplyTypeHelper.ApplyTypeCode.TYPE_FIVE:
            case ApplyTypeHelper.ApplyTypeCode.TYPE_SIX:
                return true;
        }
        return false;
    }

    public interface ApplyTypeCode {

        int TYPE_ONE = 1;
        /**
         * TYPE_TWO works out to 2 and TYPE_THREE to 3, so the six codes are exactly 1 through 6.
         */
        int TYPE_TWO = ApplyTypeCode.TYPE_ONE * 2;
        int TYPE_THREE = ApplyTypeCode.TYPE_TWO + ApplyTypeCode.TYPE_ONE;
        int TYPE_FOUR = 4;
        int TYPE_FIVE = 5;
        int TYPE_SIX = 6;
    }
}
