// Stand-in for the xutils HTTP library (not served by any registry): only the members this app calls.
package com.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
