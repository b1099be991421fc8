// Stand-in for the xUtils 2 HTTP library (not on Maven Central): only the members this app
// calls, written over java.net.HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Runs each request on its own background thread and posts the callbacks to the main thread.
 */
public class HttpUtils {
    private static final String BOUNDARY = "----xutilsStubBoundary7d4a1f";
    private static final String LINE_END = "\r\n";

    /**
     * Returns nothing here, whereas xUtils 2 returns an HttpHandler through which the caller can
     * cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each request gets its own new daemon thread here, where xUtils 2 runs requests on a
        // shared thread pool.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info;
                    try {
                        info = execute(method, url, params, callBack, handler);
                    } catch (RuntimeException e) {
                        throw new HttpException(e);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                         RequestCallBack<String> callBack, Handler handler) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + queryString(params)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                writeBody(conn, params == null ? null : params.getFileParams(), callBack, handler);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            return new ResponseInfo<String>(readAll(conn.getInputStream()));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String queryString(RequestParams params) throws IOException {
        if (params == null || params.getQueryParams().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("?");
        for (Map.Entry<String, String> entry : params.getQueryParams().entrySet()) {
            if (sb.length() > 1) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Writes the files as multipart/form-data, reporting progress as the bytes go out; a request
     * with no files sends an empty body.
     */
    private static void writeBody(HttpURLConnection conn, List<RequestParams.FilePart> files,
                                  final RequestCallBack<String> callBack, Handler handler) throws IOException {
        conn.setDoOutput(true);
        if (files == null || files.isEmpty()) {
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            return;
        }
        byte[][] heads = new byte[files.size()][];
        byte[] tail = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
        long total = tail.length;
        for (int i = 0; i < files.size(); i++) {
            RequestParams.FilePart part = files.get(i);
            heads[i] = ((i == 0 ? "" : LINE_END) + "--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                    + part.file.getName() + "\"" + LINE_END
                    + "Content-Type: " + part.mimeType + LINE_END + LINE_END).getBytes("UTF-8");
            total += heads[i].length + part.file.length();
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        conn.setFixedLengthStreamingMode(total);

        final long length = total;
        long current = 0;
        long reported = -1;
        byte[] buffer = new byte[8192];
        OutputStream out = conn.getOutputStream();
        try {
            for (int i = 0; i < files.size(); i++) {
                out.write(heads[i]);
                current += heads[i].length;
                InputStream in = new FileInputStream(files.get(i).file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        // At most about a hundred progress posts per request.
                        if (current - reported >= length / 100 + 1) {
                            reported = current;
                            postLoading(handler, callBack, length, current);
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.write(tail);
        } finally {
            out.close();
        }
        postLoading(handler, callBack, length, length);
    }

    private static void postLoading(Handler handler, final RequestCallBack<String> callBack,
                                    final long total, final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
