/*
 * A Volley string request whose successful responses are stored with CacheHandler's thirty-day
 * entry instead of the one built from the response headers.
 */
package com.veltarel.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class CachedStringRequest extends StringRequest {

    private final CacheHandler cacheHandler = new CacheHandler();

    public CachedStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public CachedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // StringRequest decodes the body, and the result is re-wrapped with the adjusted entry, so
        // the parent's own cache entry is discarded.
        return Response.success(super.parseNetworkResponse(response).result, cacheHandler.adjustCacheEntry(response));
    }
}
