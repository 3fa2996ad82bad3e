package com.veltarel.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON request whose cache entry comes from CacheHandler instead of from the response headers
 * alone.
 */
public class CachedJsonObjectRequest extends JsonObjectRequest {

    private final CacheHandler cacheHandler = new CacheHandler();

    public CachedJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public CachedJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only the parsed body is taken from super; its cache entry is replaced, so every success
        // is kept for 30 days. A body that is not JSON stays an error and is not cached.
        Response<JSONObject> parsed = super.parseNetworkResponse(response);
        return parsed.isSuccess() ? Response.success(parsed.result, cacheHandler.adjustCacheEntry(response)) : parsed;
    }
}
