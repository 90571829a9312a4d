/*
 * Holds one engine answer as plain properties with no checks, so each getter returns what its
 * setter last stored, or null or 0 when unset.
 */
package com.constraint;

/**
 * Stand-in for the speech-scoring SDK's ResultBody (not served by any registry): the fields of one
 * engine answer that BaseSingEngine reads and hands to a ResultCallback.
 */
public class ResultBody {
    private String tokenId;
    private String applicationId;
    private String recordId;
    private int errId;
    private String error;
    private String requestId;
    private String result;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
