/*
 * Unchecked exception for HTTP-layer failures, created bare, with a message, or wrapping a cause.
 */
package net.fenrezo.android.core.http.exception;

public class HttpException extends RuntimeException {

    private static final long serialVersionUID = 2260497961898961357L;

    public HttpException() {
        super();
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

}
