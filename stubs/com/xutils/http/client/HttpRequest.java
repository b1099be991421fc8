// Stand-in for the xutils HTTP library (not served by any registry): only the members this app calls.
package com.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
