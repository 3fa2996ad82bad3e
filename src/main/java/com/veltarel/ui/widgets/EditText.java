/*
 * EditText that sets its typeface from the customFont attribute of the TextFont styleable, loaded
 * through the shared FontFactory, except in the layout editor.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.veltarel.R;
import com.veltarel.ui.FontFactory;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
        init(context, null);
    }

    public EditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // In the layout editor preview, the attribute lookup and font loading are skipped, so the
        // default typeface is shown.
        if (!isInEditMode()) {
            final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.TextFont,
                    0,
                    0);
            try {
                final String customFont = attributes.getString(R.styleable.TextFont_customFont);
                // A missing or empty customFont leaves the default typeface in place.
                if (!TextUtils.isEmpty(customFont)) {
                    setTypeface(FontFactory.getInstance().getTypeface(getContext(), customFont));
                }

            } finally {
                // Recycled in finally so the TypedArray is released even if loading the font
                // throws.
                attributes.recycle();
            }
        }
    }

}
