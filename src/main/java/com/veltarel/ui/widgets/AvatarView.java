/*
 * Image view that puts a profile overlay on every non-null image it shows by wrapping it in an
 * AvatarDrawable, and sends images set by resource id through the same wrapping.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltarel.R;
import com.veltarel.utils.AvatarDrawable;

public class AvatarView extends ImageView {

    public AvatarView(Context context) {
        super(context);
        init();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The instanceof check keeps an already wrapped drawable from being wrapped a second time,
        // and null passes through unchanged to clear the image.
        if (drawable != null && !(drawable instanceof AvatarDrawable)) {
            drawable = new AvatarDrawable(drawable, getContext().getResources().getDrawable(R.drawable.profile_overlay));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // The resource is loaded first, then the loaded drawable is passed back through
        // setImageDrawable so it gets the overlay too.
        super.setImageResource(resId);
        setImageDrawable(getDrawable());
    }
    
    
}
