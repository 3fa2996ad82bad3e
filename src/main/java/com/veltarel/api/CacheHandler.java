/*
 * Builds the Volley cache entry for a network response so that the body is kept for thirty days
 * from when it arrives, whatever caching headers the server sent. The cached request classes call
 * it from their parse step.
 */
package com.veltarel.api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.concurrent.TimeUnit;

public class CacheHandler {
    private static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);

    public Cache.Entry adjustCacheEntry(final NetworkResponse networkResponse) {
        final Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
        // Volley's parser returns null for no-cache or no-store responses; an empty entry is used
        // instead, so those responses are cached too.
        final Cache.Entry entry = cacheEntry == null ? new Cache.Entry() : cacheEntry;


        final long now = System.currentTimeMillis();

        // 30 × 86,400,000 ms = 2,592,000,000 ms is added to the current clock. Only ttl is
        // replaced; softTtl keeps whatever the parser set.
        final long serverExpires = now + ONE_DAY * 30;

        entry.data = networkResponse.data;

        // обновляем время истечения кэша
        entry.ttl = serverExpires;

        final String headerValue = networkResponse.headers.get("Date");
        if (headerValue != null) {
            entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        final String lastModifiedHeaderValue = networkResponse.headers.get("Last-Modified");
        if (lastModifiedHeaderValue != null) {
            entry.lastModified = HttpHeaderParser.parseDateAsEpoch(lastModifiedHeaderValue);
        }

        entry.responseHeaders = networkResponse.headers;

        return entry;
    }
}
