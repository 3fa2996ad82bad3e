/*
 * TextView that sets its typeface from the customFont attribute of the TextFont styleable through
 * the shared FontFactory, and lets callers change the font later by name with setFont.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.veltarel.R;
import com.veltarel.ui.FontFactory;

public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);

        init(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views built in code without attributes keep the default typeface, and so do views shown
        // in the layout editor.
        if (attrs == null) {
            return;
        }

        if (!isInEditMode()) {
            final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.TextFont,
                    0,
                    0);

            try {

                String customFont = attributes.getString(R.styleable.TextFont_customFont);

                // A missing or empty customFont leaves the default typeface in place.
                if (!TextUtils.isEmpty(customFont)) {
                    setFont(customFont);
                }
            } finally {
                attributes.recycle();
            }
        }
    }

    /**
     * Takes a font name in the same form the customFont attribute uses, and can be called at any
     * time after construction.
     */
    public void setFont(String typeFace) {
        setTypeface(FontFactory.getInstance().getTypeface(getContext(), typeFace));
    }
}
