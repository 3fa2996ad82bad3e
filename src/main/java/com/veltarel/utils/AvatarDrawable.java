/*
 * Wraps a drawable and paints it as a circular avatar, with an optional overlay on top. Each draw
 * scales the wrapped drawable to cover a square as long as the shorter bound, renders it into a
 * cached bitmap, crops that to a square and fills a padded circle through a clamped bitmap shader.
 * The cache is rebuilt after setBounds, or after the wrapped drawable invalidates itself, which it
 * reports here because this wrapper is its callback.
 */
package com.veltarel.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class AvatarDrawable extends Drawable implements Drawable.Callback{
	
	private RectF mRect = new RectF();
	private Rect mDrawableRect = new Rect();
	private Drawable mDrawable;
	private Drawable mOverlayDrawable;
	private Paint mShaderPaint;
	private boolean mCreateShader;

	
	public AvatarDrawable(Drawable drawable, Drawable overlayDrawable){
		this.mDrawable = drawable;
		mDrawable.setCallback(this);
		this.mOverlayDrawable=overlayDrawable;
		this.mShaderPaint = new Paint();
		this.mShaderPaint.setAntiAlias(true);
		this.mCreateShader = true;
	}
	
	public AvatarDrawable(Drawable drawable){
		this(drawable, null);
	}
	
	@Override
	public void draw(Canvas drawCanvas) {
		// size is the shorter side of the bounds; dx and dy are zero on that side and zero or
		// negative on the longer one, and the bounds' left and top are not added.
		final Rect bounds = getBounds();
        final float size = Math.min(bounds.width(), bounds.height());
        final float dx = (size - bounds.width()) / 2.0f;
        final float dy = (size - bounds.height()) / 2.0f;
        
        final float pad = 1.25f * Resources.getSystem().getDisplayMetrics().density;
        mRect.set(dx + pad, dy + pad, dx + size - pad, dy + size - pad);
        
        mDrawableRect.right = mDrawable.getIntrinsicWidth();
        mDrawableRect.bottom = mDrawable.getIntrinsicHeight();
        mDrawableRect.left = 0;
        mDrawableRect.top = 0;
        
        int w = mDrawableRect.width();
        int h = mDrawableRect.height();
        float scaleX = size / w;
        float scaleY = size / h;
        // Takes the larger scale so the scaled image covers the square on both axes; for a 400x200
        // image and size 100, scaleX is 0.25 and scaleY 0.5, giving 200x100.
        if(scaleX > scaleY){
        	mDrawableRect.right = (int) (mDrawableRect.width() * scaleX);
        	mDrawableRect.bottom = (int) (mDrawableRect.height() * scaleX);
        }else{
        	mDrawableRect.right = (int) (mDrawableRect.width() * scaleY);
        	mDrawableRect.bottom = (int) (mDrawableRect.height() * scaleY);
        }
        
        mDrawable.setBounds(mDrawableRect);
        
    	// The shader bitmap is built once and reused until setBounds or an invalidation of the
    	// wrapped drawable sets the flag.
    	if (mCreateShader) {
    		Bitmap renderedBitmap = Bitmap.createBitmap(mDrawable.getBounds().width(), mDrawable.getBounds().height(), Bitmap.Config.ARGB_8888);
            Canvas renderCanvas = new Canvas(renderedBitmap);
            renderCanvas.drawARGB(0, 0, 0, 0); 
            mDrawable.draw(renderCanvas);
            
            // Crops a square whose side is the shorter dimension: a wide image is cut from its
            // horizontal centre (200x100 gives x 50, side 100), and a tall one from its top-left
            // corner.
            Bitmap squared = Bitmap.createBitmap(renderedBitmap, renderedBitmap.getWidth() >= renderedBitmap.getHeight() ? renderedBitmap.getWidth() / 2 - renderedBitmap.getHeight() / 2 : 0, 0, renderedBitmap.getWidth() >= renderedBitmap.getHeight() ? renderedBitmap.getHeight() : renderedBitmap.getWidth(), renderedBitmap.getWidth() >= renderedBitmap.getHeight() ? renderedBitmap.getHeight() : renderedBitmap.getWidth());

            BitmapShader shader = new BitmapShader(squared,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        	mShaderPaint.setShader(shader);

            mCreateShader = false;	
        }

        
		// Corner radii equal to the width of a square rect draw a circle filled by the shader; the
		// shader has no matrix, so its bitmap sits at the canvas origin.
		drawCanvas.drawRoundRect(mRect, mRect.width(), mRect.width(), mShaderPaint);
		
		mDrawableRect.set((int) dx, (int) dy, (int) (dx + size), (int) (dy + size));
		if(mOverlayDrawable!=null){
			mOverlayDrawable.setBounds(mDrawableRect);
			mOverlayDrawable.draw(drawCanvas);
		}
		
	}

	/**
	 * Alpha and color filter go to the wrapped drawable, but the cached shader bitmap keeps its
	 * old pixels until the flag is set again.
	 */
	@Override
	public void setAlpha(int alpha) {
		mDrawable.setAlpha(alpha);
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mDrawable.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return mDrawable.getOpacity();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		mDrawable.setBounds(left, top, right, bottom);
		mCreateShader = true;
	}
	
	@Override
	public void invalidateDrawable(Drawable who) {
		// The wrapped drawable changed, so the shader bitmap is rebuilt at the next draw.
		mCreateShader = true;
		invalidateSelf();
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		Drawable.Callback callback = getCallback();
        if (callback != null) {
            // Forwards the request with this wrapper as the source, so the host sees it coming
            // from the drawable it holds.
            callback.scheduleDrawable(this, what, when);
        }
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
	}
	
	

}
