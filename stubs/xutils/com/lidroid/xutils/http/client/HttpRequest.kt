/* Stand-in for xUtils 2's HttpRequest: the request methods HttpUtils.send takes. */
package com.lidroid.xutils.http.client

class HttpRequest {
    /**
     * Only GET; xUtils 2 also has POST, PUT and DELETE.
     */
    enum class HttpMethod { GET }
}
