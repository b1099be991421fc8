// Stand-in for the xUtils 2 HTTP library (not on Maven Central): only the members this app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
