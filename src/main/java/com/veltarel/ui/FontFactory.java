/*
 * Loads typefaces from the app's assets and caches them by asset path in one process-wide
 * instance, so each path is read from assets only once. The int overload maps one of four font
 * constants to a path held in string resources, then delegates to the path overload, which fills
 * and reads the cache.
 */
package com.veltarel.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.veltarel.R;
import com.veltarel.app.Consts;

import java.util.HashMap;
import java.util.Map;

public final class FontFactory implements Consts {

    public static final int FONT_EDIT_TEXT = 1;
    public static final int FONT_MAIN_TEXT = 2;
    public static final int FONT_MAIN_TEXT_BOLD = 3;
    public static final int FONT_HANDWRITTEN = 4;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static FontFactory sInstance = new FontFactory();

    public static FontFactory getInstance() {
        return sInstance;
    }

    private Map<String, Typeface> mCache = new HashMap<String, Typeface>();

    private FontFactory() {

    }

    public Typeface getTypeface(Context context, int font) {
        switch (font) {
            case FONT_EDIT_TEXT:
                return getTypeface(context, context.getString(R.string.fontEditText));
            case FONT_MAIN_TEXT:
                return getTypeface(context, context.getString(R.string.fontMainText));
            case FONT_MAIN_TEXT_BOLD:
                return getTypeface(context, context.getString(R.string.fontMainTextBold));
            case FONT_HANDWRITTEN:
                return getTypeface(context, context.getString(R.string.fontHandwritten));
            default:
                // Any other constant returns null without touching the cache.
                return null;
        }
    }

    /**
     * Synchronized because the HashMap is shared, so concurrent first requests for one path cannot
     * interleave the get and the put.
     */
    public synchronized Typeface getTypeface(Context context, String fontPath) {
        Typeface tf = mCache.get(fontPath);
        if (tf == null) {
            // If the asset cannot be loaded, createFromAsset throws and nothing is cached, so a
            // later call tries again.
            tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
            mCache.put(fontPath, tf);
        }
        return tf;
    }

}
