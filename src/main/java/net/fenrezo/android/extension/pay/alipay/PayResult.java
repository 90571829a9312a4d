package net.fenrezo.android.extension.pay.alipay;

import java.util.Map;

/**
 * Result of an Alipay payment, read from the map PayTask.payV2 returns. Status "9000" means paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return memo;
    }
}
