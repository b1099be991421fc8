// Stand-in for the xUtils 2 HTTP library (not on Maven Central): only the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters, which go into the URL, and files, which go into a multipart/form-data body.
 */
public class RequestParams {
    private final LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();
    private final List<FilePart> fileParams = new ArrayList<FilePart>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, null);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new FilePart(name, file, mimeType));
    }

    /**
     * The query parameters added so far, in a copy; the signature is computed over them.
     */
    public Map<String, String> getSignMap() {
        return new LinkedHashMap<String, String>(queryParams);
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public List<FilePart> getFileParams() {
        return fileParams;
    }

    public static class FilePart {
        public final String name;
        public final File file;
        public final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        }
    }
}
