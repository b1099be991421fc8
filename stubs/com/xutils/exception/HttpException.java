// Stand-in for the xutils HTTP library (not served by any registry): only the members this app calls.
package com.xutils.exception;

/**
 * A failed request: an IO error, or an answer whose status is not 2xx (the code is then kept).
 */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
