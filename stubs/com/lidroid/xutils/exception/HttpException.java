// Stand-in for the xUtils 2 HTTP library (not on Maven Central): only the members this app calls.
package com.lidroid.xutils.exception;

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
