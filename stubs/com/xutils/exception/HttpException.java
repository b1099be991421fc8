// Stand-in for the xutils HTTP library (not served by any registry): only the members this app calls.
package com.xutils.exception;

/**
 * A failed request: an IO error, or an answer whose status is not 2xx.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
