/*
 * Holds the common reply fields state, message, errorCode and usable. state and message have
 * setters; usable is set neither by a constructor nor by a setter here.
 */
package net.fenrezo.android.core.http;

/**
 * 接口返回的公共字段。state 为 "1" 表示成功，"-1" 表示登录失效
 */
public class RE_Result {

    public static final String STATE_SUCCESS = "1";

    private String state;
    private String message;
    private String errorCode;
    private String usable;

    public RE_Result() {
    }

    public RE_Result(String state, String message, String errorCode) {
        this.state = state;
        this.message = message;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        // Exact string comparison: a null state, or "01", counts as failure.
        return STATE_SUCCESS.equals(state);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getUsable() {
        return usable;
    }
}
