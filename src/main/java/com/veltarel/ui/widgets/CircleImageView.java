/*
 * Draws a bitmap image clipped to a circle centered in the view. It paints the image onto a cached
 * offscreen bitmap whose canvas carries a circular clip, then copies that bitmap to the screen.
 * Drawables that are not bitmaps fall back to normal ImageView drawing.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltarel.utils.Utils;

public class CircleImageView extends ImageView {

    /**
     * Offscreen buffer sized to the view; it and mTargetCanvas are rebuilt together whenever the
     * view's width or height changes.
     */
    private Bitmap mTargetBitmap;
    private Canvas mTargetCanvas;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || !(getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
        } else {
            int w = getWidth();
            int h = getHeight();
            // The clip is set only when the buffer is created, and since this canvas is never
            // saved or restored, that clip stays in force for every later frame.
            if (mTargetBitmap == null || mTargetBitmap.getWidth() != w || mTargetBitmap.getHeight() != h) {
                mTargetBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mTargetCanvas = new Canvas(mTargetBitmap);
                Path path = new Path();
                int margin = Utils.dpToPx(getContext(), 25);
                // The diameter is the smaller side minus a 25dp margin: a 200x150 px view with a
                // 50 px margin gets radius min(150, 100) / 2 = 50.
                path.addCircle(w / (float) 2, h / (float) 2, Math.min(w - margin, h - margin) / (float) 2, Path.Direction.CCW);
                mTargetCanvas.clipPath(path);
            }
            // The previous frame is cleared, so it does not show through transparent areas.
            mTargetCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Bitmap sourceBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // The whole source bitmap is stretched to the view's full width and height, so its
            // aspect ratio is not kept and the scale type has no effect here.
            mTargetCanvas.drawBitmap(sourceBitmap, new Rect(0, 0,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight()), new Rect(0, 0, w, h), null);
            canvas.drawBitmap(mTargetBitmap, 0, 0, null);
        }
    }

}
