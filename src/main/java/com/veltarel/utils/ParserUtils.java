/*
 * Turns org.json responses into the app's model objects: plans, subscriptions with their discounts
 * and coupons, coupon and form error messages, series, videos with their streams, and the home
 * screen galleries. Public entry points pull a key or an array out of the response and hand each
 * element to a per-object parser. Several of those parsers are shared: the plan parser feeds plans
 * and subscriptions, the coupon parser feeds coupon info and discounts, and the single video
 * parser feeds video lists and the featured video. JSONException is caught and printed, and the
 * method then returns null, an empty list or the partial list gathered so far, depending on the
 * method. Every method is static and keeps no state between calls.
 */
package com.veltarel.utils;

import android.text.TextUtils;
import android.util.Log;

import com.veltarel.R;
import com.veltarel.api.models.Coupon;
import com.veltarel.api.models.CouponError;
import com.veltarel.api.models.Discount;
import com.veltarel.api.models.HomeGallery;
import com.veltarel.api.models.Plan;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Stream;
import com.veltarel.api.models.Subscription;
import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.app.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class for parsing data.
 *
 */
public final class ParserUtils implements Consts {
    private static final String TAG = "ParserUtils"; // Tag for logging

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private ParserUtils() {
    }

    /**
     * Parses the "plans" array. A missing "plans" key makes the whole result null, not a partial
     * list, and an element that is not an object throws ClassCastException; elements that fail to
     * parse are skipped.
     */
    public static List<Plan> parseJsonPlans(JSONObject response) {
        List<Plan> plans = new ArrayList<>();

        try {
            JSONArray jsonArray = response.getJSONArray("plans");
            for (int i = 0; i < jsonArray.length(); i++) {
                Plan plan = parseJsonPlan((JSONObject) jsonArray.get(i));
                if (plan != null) {
                    plans.add(new Plan(plan));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return plans;
    }

    /**
     * Required keys (id, interval, currency, object, livemode) are read with get methods, so a
     * missing one makes this return null. created, amount, interval_count and trial_period_days
     * use opt methods and become 0 when missing or not numeric.
     */
    private static Plan parseJsonPlan(JSONObject plan) {
        String id, interval, nickname, currency, plan_object;
        long created;
        boolean livemode;
        int amount, interval_count, trial_period_days;
        try {
            id = plan.getString("id");
            interval = plan.getString("interval");
            // has is true even when nickname is JSON null, and getString then returns the text
            // "null". So only an absent key falls back to the interval value.
            if (plan.has("nickname")) {
                nickname = plan.getString("nickname");
            } else
                nickname = plan.getString("interval");
            created = plan.optLong("created");
            amount = plan.optInt("amount");
            currency = plan.getString("currency");
            plan_object = plan.getString("object");
            livemode = plan.getBoolean("livemode");
            interval_count = plan.optInt("interval_count");
            trial_period_days = plan.optInt("trial_period_days");
            return new Plan(id, interval, nickname, currency, plan_object, created, livemode, amount, interval_count, trial_period_days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the text is not JSON, has no "errors" key, or holds an "errors" object. An
     * "errors" array comes back as its JSON text, e.g. ["Invalid"].
     */
    public static String parseJsonSingleError(String response) {
        String errorsText = null;
        try {
            JSONObject responseObject = new JSONObject(response);
            // getString would hand back a nested "errors" object (the coupon error shape) as its
            // JSON text, so such a response gives null here and the caller reads it as a coupon error.
            errorsText = responseObject.optJSONObject("errors") == null ? responseObject.getString("errors") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorsText;
    }

    /**
     * Joins every entry of the "errors" object as key, a space and the value, one entry per line
     * with no trailing newline. replace strips every [" and "], so a one-element array reads as
     * plain text. Example: {"email":["is invalid"],"name":["is blank"]} gives "email is
     * invalid\nname is blank". Returns null when the text is not JSON or "errors" is not an
     * object, and an empty string when that object has no keys.
     */
    public static String parseJsonMultiError(String response) {
        String errorsText = null;
        try {
            JSONObject errorsObj = new JSONObject(response);
            JSONObject errors = errorsObj.getJSONObject("errors");
            Iterator<String> keys = errors.keys();
            errorsText = "";
            while (keys.hasNext()) {
                String key = keys.next();
                errorsText += key + " " + errors.getString(key).replace("[\"", "").replace("\"]", "");
                if (keys.hasNext())
                    errorsText += "\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return errorsText;
    }

    /**
     * Null when "coupon_info" is missing or not an object, and also when the nested coupon fails
     * in parseCouponObject, which returns null itself.
     */
    public static Coupon parseCouponInfoObject(JSONObject jsonObject) {
        Coupon coupon;
        try {
            JSONObject couponInfo = jsonObject.getJSONObject("coupon_info");
            coupon = parseCouponObject(couponInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return coupon;
    }

    /**
     * All four keys must be present or the result is null. A JSON null percent_off or amount_off
     * reaches getString as the text "null" and is stored as Java null, while a number keeps its
     * string form, so 25 becomes "25".
     */
    private static Coupon parseCouponObject(JSONObject couponJson) {
        Coupon coupon;
        String id, percentOff, amountOff;
        boolean valid;
        try {
            id = couponJson.getString("id");
            percentOff = couponJson.getString("percent_off").equals("null") ? null : couponJson.getString("percent_off");
            amountOff = couponJson.getString("amount_off").equals("null") ? null : couponJson.getString("amount_off");
            valid = couponJson.getBoolean("valid");
            coupon = new Coupon(id, percentOff, amountOff, valid);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return coupon;
    }

    /**
     * Reads the nested "errors" object for which parseJsonSingleError gives null. message,
     * http_body, request_id and param must all be present or the result is null, and a JSON null
     * among them is kept as the text "null". http_status becomes 0 when missing.
     */
    public static CouponError parseCouponErrorObject(String response) {
        CouponError couponError;
        String message, httpBody, requestId, param;
        int httpStatus;
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONObject errors = responseObject.getJSONObject("errors");
            message = errors.getString("message");
            httpStatus = errors.optInt("http_status");
            httpBody = errors.getString("http_body");
            requestId = errors.getString("request_id");
            param = errors.getString("param");
            couponError = new CouponError(message, httpStatus, httpBody, requestId, param);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return couponError;
    }

    /**
     * Needs object, subscription, customer, end and a coupon object, else the result is null. end
     * stays a string, so a JSON null end is the text "null", while start becomes 0 when missing. A
     * coupon that fails in parseCouponObject is passed on as null rather than failing the
     * discount.
     */
    private static Discount parseJsonDiscount(JSONObject discount) {
        Discount discountResult;
        String discount_object, subscription, end, discount_customer;
        long start;
        Coupon coupon;
        try {
            discount_object = discount.getString("object");
            subscription = discount.getString("subscription");
            discount_customer = discount.getString("customer");
            start = discount.optLong("start");
            end = discount.getString("end");
            coupon = parseCouponObject(discount.getJSONObject("coupon"));
            discountResult = new Discount(subscription, start, discount_object, discount_customer, coupon, end);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return discountResult;
    }

    /**
     * Stops at the first element missing a required key and returns the subscriptions parsed
     * before it, never null. An element that is not an object throws ClassCastException, which
     * this catch does not handle.
     */
    public static List<Subscription> parseJsonSubscription(JSONArray subscriptionsArray) {
        String id, object, status, customer, cancel_at_period_end, ended_at,
                canceled_at, quantity, application_fee_percent, discount, tax_percent;
        long start, current_period_start, current_period_end, trial_start, trial_end;
        Discount discountResult;
        Plan currentPlan;

        List<Subscription> subscriptions = new ArrayList<>();
        try {
            for (int i = 0; i < subscriptionsArray.length(); i++) {
                JSONObject subscription = (JSONObject) subscriptionsArray.get(i);
                id = subscription.getString("id");
                currentPlan = new Plan(parseJsonPlan(subscription.getJSONObject("plan")));
                object = subscription.getString("object");
                start = subscription.optLong("start");
                status = subscription.getString("status");
                customer = subscription.getString("customer");
                cancel_at_period_end = subscription.getString("cancel_at_period_end");
                current_period_start = subscription.optLong("current_period_start");
                current_period_end = subscription.optLong("current_period_end");
                // ended_at, canceled_at and the other string fields use getString, so each key
                // must exist and a JSON null arrives as the text "null". The timestamps read with
                // optLong become 0 when null or missing.
                ended_at = subscription.getString("ended_at");
                trial_start = subscription.optLong("trial_start");
                trial_end = subscription.optLong("trial_end");
                canceled_at = subscription.getString("canceled_at");
                quantity = subscription.getString("quantity");
                application_fee_percent = subscription.getString("application_fee_percent");
                // Reads discount as text first only to test for JSON null; any other value is then
                // read again as an object, so a string discount throws and ends the loop.
                discount = subscription.getString("discount").equals("null") ? null : subscription.getString("discount");
                if (discount != null)
                    discountResult = parseJsonDiscount(subscription.getJSONObject("discount"));
                else
                    discountResult = null;
                tax_percent = subscription.getString("tax_percent");

                subscriptions.add(new Subscription(id, object, start, status, customer, cancel_at_period_end,
                        current_period_start, current_period_end, ended_at, trial_start, trial_end, canceled_at, quantity,
                        application_fee_percent, discountResult, tax_percent, currentPlan));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return subscriptions;
    }

    /**
     * Reads user.subscriptions.data and parses only its first element, so the list holds at most
     * one subscription. A missing key or a failing field gives an empty list. The casts throw
     * ClassCastException if subscriptions or data have another type.
     */
    public static List<Subscription> parseJsonSubscription(JSONObject user) {
        String id, object, status, customer, cancel_at_period_end, ended_at,
                canceled_at, quantity, application_fee_percent, discount, tax_percent;
        long start, current_period_start, current_period_end, trial_start, trial_end;
        Discount discountResult;
        Plan currentPlan;

        List<Subscription> subscriptions = new ArrayList<>();
        try {
            JSONArray jsonArray;
            JSONObject jsonObject;
            jsonObject = (JSONObject) user.get("subscriptions");
            jsonArray = (JSONArray) jsonObject.get("data");
            if (jsonArray.length() > 0) {
                JSONObject subscription = (JSONObject) jsonArray.get(0);
                id = subscription.getString("id");
                currentPlan = new Plan(parseJsonPlan(subscription.getJSONObject("plan")));
                object = subscription.getString("object");
                start = subscription.optLong("start");
                status = subscription.getString("status");
                customer = subscription.getString("customer");
                cancel_at_period_end = subscription.getString("cancel_at_period_end");
                current_period_start = subscription.optLong("current_period_start");
                current_period_end = subscription.optLong("current_period_end");
                ended_at = subscription.getString("ended_at");
                trial_start = subscription.optLong("trial_start");
                trial_end = subscription.optLong("trial_end");
                canceled_at = subscription.getString("canceled_at");
                quantity = subscription.getString("quantity");
                application_fee_percent = subscription.getString("application_fee_percent");
                discount = subscription.getString("discount").equals("null") ? null : subscription.getString("discount");
                if (discount != null)
                    discountResult = parseJsonDiscount(subscription.getJSONObject("discount"));
                else
                    discountResult = null;
                tax_percent = subscription.getString("tax_percent");

                subscriptions.add(new Subscription(id, object, start, status, customer, cancel_at_period_end,
                        current_period_start, current_period_end, ended_at, trial_start, trial_end, canceled_at, quantity,
                        application_fee_percent, discountResult, tax_percent, currentPlan));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return subscriptions;
    }

    /**
     * Expects the whole response text to be a JSON array. Text that does not parse is logged and
     * gives an empty list, not null.
     */
    public static List<Series> parseSeries(String response) {
        JSONArray jsonArray = null;
        List<Series> seriesList = new ArrayList<Series>();
        try {
            jsonArray = new JSONArray(response);
        } catch (JSONException e) {
            Log.d("Error parse series", e.getMessage(), e);
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Series series = parseJsonSingleSeries(jsonObject);
                    // Add element to list
                    seriesList.add(series);
                } catch (JSONException e) {
                    Log.d("Error parse series", e.getMessage(), e);
                }
            }
        }

        return seriesList;
    }

    /**
     * Never throws and never returns null. Every field uses an opt method, so a missing string
     * becomes "", a missing number 0 and a missing flag false, while a JSON null string value
     * arrives as the text "null".
     */
    public static Series parseJsonSingleSeries(JSONObject jsonObject) {

        String name, created_at, updated_at, embed_code, image_url, displayName, episodeCount, asset_type,
                external_id, asset_created_at, asset_updated_at, asset_status, hosted_at, original_file_name;
        int id, popularity, duration;
        float agregated_rating;
        String logo_url = null;
        String hero_url = null;
        String description = null;

        //SERIES FIELDS
        name = jsonObject.optString("name");
        id = jsonObject.optInt("id");
        created_at = jsonObject.optString("created_at");
        updated_at = jsonObject.optString("updated_at");
        embed_code = jsonObject.optString("embed_code");
        displayName = jsonObject.optString("displayName");
        description = jsonObject.optString("description");
        // Falls back to images.medium when imageUrl is empty or the text "null", and to null when
        // there is no images object. Example: {"imageUrl":null,"images":{"medium":"m.jpg"}} gives
        // image_url "m.jpg".
        if (TextUtils.isEmpty(image_url = jsonObject.optString("imageUrl")) || image_url.equals("null")) {
            try {
                image_url = jsonObject.getJSONObject("images").optString("medium");
            } catch (JSONException e) {
                Log.d(TAG, "parseJsonSingleSeries response.getJSONObject(\"images\")  JSONException == " + e);
                image_url = null;
            }
        }
        popularity = jsonObject.optInt("popularity");
        // Only episodeCount turns the text "null" into Java null; a missing key stays empty.
        episodeCount = jsonObject.optString("episodeCount").equals("null") ? null : jsonObject.optString("episodeCount");

        //ASSET FIELDS
        asset_type = jsonObject.optString("asset_type");
        duration = jsonObject.optInt("duration");
        external_id = jsonObject.optString("external_id");
        asset_created_at = jsonObject.optString("asset_created_at");
        asset_updated_at = jsonObject.optString("asset_updated_at");
        asset_status = jsonObject.optString("asset_status");
        // The JSON key here is asset_hosted_at, not hosted_at.
        hosted_at = jsonObject.optString("asset_hosted_at");
        original_file_name = jsonObject.optString("original_file_name");
        agregated_rating = (float) jsonObject.optDouble("agregated_rating", 0);

        boolean isPlaylist = jsonObject.optBoolean("has_playlist_items");
        boolean isFavorite = jsonObject.optBoolean("has_favorites");
        boolean has_watchlist_items = jsonObject.optBoolean("has_watchlist_items");

        // Without an images object logo_url stays null; with one, a missing logo or hero key gives
        // an empty string.
        JSONObject images = jsonObject.optJSONObject("images");
        if (images != null) {
            logo_url = images.optString("logo");
            hero_url = images.optString("hero");
        }
        // An empty or "null" hero reuses image_url, so in the example above hero_url is also
        // "m.jpg" when images has no hero key.
        if (TextUtils.isEmpty(hero_url) || TextUtils.equals(hero_url, "null"))
            hero_url = image_url;
            
        // The constructor takes many positional strings in an order unlike the reads above; match
        // its signature when adding or moving a field.
        return new Series(asset_updated_at, external_id, asset_created_at, image_url, episodeCount,
                hosted_at, updated_at, asset_status, description, name, asset_type, original_file_name, created_at,
                embed_code, displayName, agregated_rating, id, popularity, duration, isPlaylist, isFavorite, logo_url, hero_url, has_watchlist_items);
    }

    /**
     * Returns the videos under videosKey, each tagged with seriesName. The array is skipped when
     * absent or when its first entry is missing or JSON null, which also covers an empty array,
     * because isNull(0) is true past the end. An entry that is not an object throws in
     * getJSONObject and ends the loop, keeping the videos parsed so far.
     */
    public static List<Video> parseJsonVideo(JSONObject jsonObject, String videosKey, String seriesName) {
        List<Video> videos = new ArrayList<>();

        try {
            //root object data
            JSONArray jsonArray = jsonObject.optJSONArray(videosKey);
            if (jsonArray != null && !jsonArray.isNull(0)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject subObj = jsonArray.getJSONObject(i);
                    Video video = parseJsonSingleVideo(subObj);
                    video.setSeriesName(seriesName);
                    videos.add(video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videos;
    }

    /**
     * Never throws, because each field has an opt default. is_favorite reads has_favorites when
     * that key exists, else isfavorite. is_downloadable is false unless downloadable is present
     * and true.
     */
    private static Video parseJsonSingleVideo(JSONObject subObj) {
        String title;
        String description;
        String image_url;
        String stream_url;
        String featured_background;
        int id;
        int video_length;
        long video_time_position;
        int video_duration;
        boolean is_favorite;
        boolean is_downloadable;

        id = subObj.optInt("id");
        title = subObj.optString("name");
        description = subObj.optString("description");
        image_url = subObj.optString("image_url");
        is_favorite = subObj.optBoolean(subObj.has("has_favorites") ? "has_favorites" : "isfavorite");
        is_downloadable = subObj.has("downloadable") ? subObj.optBoolean("downloadable") : false;
        video_time_position = subObj.optLong("playback_position");
        //streams
        List<Stream> streams = new ArrayList<>();
        // Stream entries come from "streams", or from "stream_data" when the first key is absent
        // or not an array.
        JSONArray streamData = subObj.optJSONArray("streams");
        if (streamData == null)
            streamData = subObj.optJSONArray("stream_data");
        String streamSecure = "";
        String mimeType = "video/mp4";
        if (streamData != null) {
            int len = streamData.length();
            for (int y = 0; y < len; y++) {
                JSONObject jObj = streamData.optJSONObject(y);
                if (jObj != null) {
                    String quality = jObj.optString("quality");
                    int width = jObj.optInt("width");
                    int height = jObj.optInt("height");
                    String streamDirect = jObj.optString("link_secure");
                    // Each entry with a non-hls quality, positive width and height and a link
                    // becomes a selectable Stream under a fresh random id. Entries missing any of
                    // these are dropped.
                    if (!TextUtils.isEmpty(quality) && !quality.equals("hls") && width > 0 && height > 0 &&
                            !TextUtils.isEmpty(streamDirect)) {
                        streams.add(new Stream(UUID.randomUUID().toString(), id, quality, streamDirect, width, height));
                    }
                    // The first hls entry ends the scan whether or not it has a link, so later
                    // entries never become Streams. Example: [720p 1280x720 link a, hls link b,
                    // 1080p 1920x1080 link c] gives one Stream for a, stream_url b and the HLS
                    // mime type.
                    if (quality.equals("hls")) {
                        if (!TextUtils.isEmpty(streamDirect)) {
                            streamSecure = streamDirect;
                            mimeType = "application/x-mpegurl";
                        }
                        break;
                    }
                }
            }
        }
        stream_url = streamSecure;
        // Without an hls link the top-level "stream" value is used and the mime type stays
        // video/mp4.
        if (TextUtils.isEmpty(stream_url))
            stream_url = subObj.optString("stream");


        video_length = subObj.optInt("length", 0);
        // Defaults to 1 only when duration is absent; a present but non-numeric value gives 0 from
        // optInt.
        video_duration = subObj.has("duration") ? subObj.optInt("duration") : 1;
        featured_background = subObj.optString("featured_background");

        return new Video(id, image_url, description, title, stream_url, is_favorite, video_length,
                video_time_position, video_duration, mimeType, streams, featured_background, is_downloadable);
    }

    /**
     * Builds galleries in a fixed order: watchlist, Popular, each ribbon whose display is true in
     * array order, New Shows, then all shows. A missing array, or a missing display, title or
     * series key in any ribbon, makes the whole result null.
     */
    public static List<HomeGallery> parseJsonHomeGalleries(JSONObject response) {
        List<HomeGallery> galleries = new ArrayList<HomeGallery>();
        try {
            // Maps a series id to the first Series parsed with that id, so a series listed in
            // several galleries is the same instance in each and later copies are dropped.
            // Example: id 7 in both watchlist and popular_series puts the watchlist object in both
            // lists. Series without an id all get 0 and collapse onto the first of them.
            Map<Integer, Series> seriesMap = new HashMap<Integer, Series>();
            JSONArray watchlistJsonArray = response.getJSONArray("watchlist");
            List<Series> watchlist = new ArrayList<>();
            for (int i = 0; i < watchlistJsonArray.length(); i++) {
                Series series = parseJsonSingleSeries(watchlistJsonArray.getJSONObject(i));
                if (series != null) {
                    if (seriesMap.containsKey(series.getId()))
                        watchlist.add(seriesMap.get(series.getId()));
                    else {
                        seriesMap.put(series.getId(), series);
                        watchlist.add(seriesMap.get(series.getId()));
                    }
                }
            }
            // The watchlist and all-shows titles come from string resources; the other titles are
            // fixed English text.
            galleries.add(new HomeGallery(watchlist, 0, 0, App.getInstance().getString(R.string.main_gallery_watchlist)));

            JSONArray popularSeriesJsonArray = response.getJSONArray("popular_series");
            List<Series> popularseries = new ArrayList<>();
            for (int i = 0; i < popularSeriesJsonArray.length(); i++) {
                Series series = parseJsonSingleSeries(popularSeriesJsonArray.getJSONObject(i));
                if (series != null) {
                    if (seriesMap.containsKey(series.getId()))
                        popularseries.add(seriesMap.get(series.getId()));
                    else {
                        seriesMap.put(series.getId(), series);
                        popularseries.add(seriesMap.get(series.getId()));
                    }
                }
            }
            galleries.add(new HomeGallery(popularseries, 0, 0, "Popular"));

            JSONArray dynamicRibbons = response.getJSONArray("dynamic_ribbons");
            for (int i = 0; i < dynamicRibbons.length(); i++) {
                JSONObject jsonObject = dynamicRibbons.getJSONObject(i);
                boolean display = jsonObject.getBoolean("display");
                // A ribbon with display false adds no gallery at all, not even an empty one.
                if (display) {
                    String title = jsonObject.getString("title");
                    JSONArray jsonArray = jsonObject.getJSONArray("series");
                    List<Series> serieses = new ArrayList<Series>();
                    for (int y = 0; y < jsonArray.length(); y++) {
                        Series series = parseJsonSingleSeries(jsonArray.getJSONObject(y));
                        if (!seriesMap.containsKey(series.getId())) {
                            seriesMap.put(series.getId(), series);
                        }
                        serieses.add(seriesMap.get(series.getId()));
                    }
                    galleries.add(new HomeGallery(serieses, 0, 0, title));
                }
            }

            JSONArray newEpisodesJsonArray = response.getJSONArray("new_episodes");
            List<Series> newEpisodes = new ArrayList<>();
            for (int i = 0; i < newEpisodesJsonArray.length(); i++) {
                Series series = parseJsonSingleSeries(newEpisodesJsonArray.getJSONObject(i));
                if (series != null) {
                    if (seriesMap.containsKey(series.getId()))
                        newEpisodes.add(seriesMap.get(series.getId()));
                    else {
                        seriesMap.put(series.getId(), series);
                        newEpisodes.add(seriesMap.get(series.getId()));
                    }
                }
            }
            galleries.add(new HomeGallery(newEpisodes, 0, 0, "New Shows"));

            JSONArray seriesByLabelJsonArray = response.getJSONArray("series_by_label");
            List<Series> seriesByLabel = new ArrayList<>();
            for (int i = 0; i < seriesByLabelJsonArray.length(); i++) {
                Series series = parseJsonSingleSeries(seriesByLabelJsonArray.getJSONObject(i));
                if (series != null) {
                    if (seriesMap.containsKey(series.getId()))
                        seriesByLabel.add(seriesMap.get(series.getId()));
                    else {
                        seriesMap.put(series.getId(), series);
                        seriesByLabel.add(seriesMap.get(series.getId()));
                    }
                }
            }
            galleries.add(new HomeGallery(seriesByLabel, 0, 0, App.getInstance().getString(R.string.main_gallery_all_shows)));
            System.gc();
        } catch (JSONException e) {
            e.printStackTrace();
            galleries = null;
        }
        return galleries;
    }

    /**
     * Parses only the first entry of featured_video; a missing key or an empty array gives null.
     * Unlike parseJsonVideo, no series name is set.
     */
    public static Video parseFeaturedVideo(JSONObject root) {
        try {
            JSONArray jsonArray = root.getJSONArray("featured_video");
            JSONObject videoJsonObject = jsonArray.getJSONObject(0);
            return parseJsonSingleVideo(videoJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
