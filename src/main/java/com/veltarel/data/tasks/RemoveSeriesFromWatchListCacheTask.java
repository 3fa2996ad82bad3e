/*
 * Edits a cached server response in place so a series drops out of the cached watch list. The
 * Volley cache entry under cacheKey is parsed as JSON. The first element of its "watchlist" array
 * whose id matches the series is removed, and the JSON is written back under the same key.
 */
package com.veltarel.data.tasks;

import android.os.AsyncTask;

import com.android.volley.Cache;
import com.veltarel.api.models.Series;
import com.veltarel.app.App;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveSeriesFromWatchListCacheTask extends AsyncTask<Void, Void, Void> {

    private final Series series;
    private final String cacheKey;

    public RemoveSeriesFromWatchListCacheTask(Series series, String cacheKey) {
        this.series = series;
        this.cacheKey = cacheKey;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cache cache = App.getInstance().getRequestQueue().getCache();
        Cache.Entry entryNew = cache.get(cacheKey);

        if (entryNew != null) {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(new String(entryNew.data, "UTF-8"));
                JSONArray jArray = jsonObject.getJSONArray("watchlist");
                for (int i = 0; i < jArray.length(); i++) {
                    int id = jArray
                            .getJSONObject(i)
                            .optInt("id");

                    if (series.getId() == id) {
                        jArray.remove(i);
                        break;
                    }
                }

                jsonObject.put("watchlist", jArray);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Also reached when parsing succeeded but reading the array failed; the object is then
            // stored back re-serialized but otherwise unchanged.
            if (jsonObject != null) {
                entryNew.data = jsonObject.toString().getBytes();
                cache.put(cacheKey, entryNew);
            }
        }

        return null;
    }
}
