// Stand-in for the xutils HTTP library (not served by any registry): only the members this app calls.
package com.xutils.http.callback;

import com.xutils.exception.HttpException;
import com.xutils.http.ResponseInfo;

/**
 * Receives the outcome of HttpUtils.send on the main thread.
 */
public abstract class RequestCallBack<T> {

    /**
     * Called while the request body is written, with isUploading true; total is the body length.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
