/*
 * Square ring view that draws a full background track and a progress arc starting at the top, and
 * can run a ten-step countdown that moves the arc once per second. startCountDown posts
 * timerRunnable on a Handler. Each run either draws the next step, reports the seconds left and
 * reposts itself one second later, or stops once ten steps are done. Thickness, colors, progress
 * and range come from XML attributes while the view is built.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltarel.R;

public class CircleProgressView extends View {
    private static final long ONE_SEC = 1000;
    private static final int MIN_SECONDS = 0;
    private static final int MAX_SECONDS = 10;
    private static final int START_ANGLE = -90;

    private float thickness = 2.1311653E9F;
    private float progress = 0f;
    private int min = MIN_SECONDS;
    private int max = MAX_SECONDS;
    private RectF placeToDrawRectF;

    /**
     * Field initializers run after the View constructor, so getContext() is already set; these
     * colors are the fallbacks when the layout gives no color attribute.
     */
    private int backgroundArcColor = ContextCompat.getColor(getContext(), R.color.timer_background);
    private int foregroundArcColor = ContextCompat.getColor(getContext(), R.color.white);
    private Paint backgroundPaint;
    private Paint currentProgressPaint;

    private CircleTimerListener circleTimerListener;

    /**
     * A Handler built with no looper argument is bound to the thread that creates the view, so
     * every timer step runs on that thread.
     */
    private Handler timerHandler = new Handler();
    /**
     * Count of steps already shown; it counts up from 0 and both startCountDown and stopCountDown
     * reset it to 0.
     */
    private int currentTime = 0;
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            tryToMakeNextTimerStep();
        }
    };

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        placeToDrawRectF = new RectF();

        tryToInitFromAttrs(context, attrs);
        initBackgroundArc();
        initForegroundArc();
    }

    private void tryToInitFromAttrs(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressView,
                0,
                0);

        try {
            // Without the attribute the thickness is 12 px, because getDimension returns the
            // fallback value as given.
            thickness = attributes.getDimension(R.styleable.CircleProgressView_cpv_thickness, 12);
            progress = attributes.getFloat(R.styleable.CircleProgressView_cpv_progress, progress);
            backgroundArcColor = attributes.getInt(R.styleable.CircleProgressView_cpv_trackColor, backgroundArcColor);
            foregroundArcColor = attributes.getInt(R.styleable.CircleProgressView_cpv_progressColor, foregroundArcColor);
            min = attributes.getInt(R.styleable.CircleProgressView_cpv_min, min);
            max = attributes.getInt(R.styleable.CircleProgressView_cpv_max, max);

        } finally {
            attributes.recycle();
        }
    }

    private void initBackgroundArc() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundArcColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(thickness);
    }

    private void initForegroundArc() {
        currentProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentProgressPaint.setColor(foregroundArcColor);
        currentProgressPaint.setStyle(Paint.Style.STROKE);
        currentProgressPaint.setStrokeWidth(thickness);
        currentProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(placeToDrawRectF, backgroundPaint);
        // progress is read as a fraction of max: with max 10 and progress 3 the sweep is 360 * 3 /
        // 10 = 108 degrees, drawn clockwise from -90 at the top.
        float angle = 360 * progress / max;
        canvas.drawArc(placeToDrawRectF, START_ANGLE, angle, false, currentProgressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int desiredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // The view is made square using the smaller of the two measured sides.
        int width = Math.min(desiredWidth, desiredHeight);

        setMeasuredDimension(width, width);

        // The rect is inset by half the stroke width so the stroke, which is centered on the
        // oval's edge, stays inside the view: width 100 and thickness 12 give a rect from 6 to 94.
        placeToDrawRectF.set(
                0 + thickness / 2,
                0 + thickness / 2,
                width - thickness / 2,
                width - thickness / 2);
    }

    public void startCountDown() {
        currentTime = 0;
        // A countdown still running is dropped, so only one step chain runs.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.post(timerRunnable);
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void tryToMakeNextTimerStep() {
        // The countdown length is fixed by MAX_SECONDS and not by the max attribute; this branch
        // does not repost the runnable, so the chain ends here.
        if (currentTime >= MAX_SECONDS) {
            stopCountDown();
        } else {
            makeNextTimerStep();
        }
    }

    public void stopCountDown() {
        currentTime = 0;
        timerHandler.removeCallbacks(timerRunnable);
    }

    private void makeNextTimerStep() {
        // Progress is drawn for the steps already done, and the listener gets MAX_SECONDS -
        // currentTime, so it sees 10 on the first step and 1 on the tenth.
        setProgress(convertSecondToProgress(currentTime));
        if (circleTimerListener != null) {
            circleTimerListener.timerChanged(MAX_SECONDS - currentTime);
        }
        currentTime++;
        timerHandler.postDelayed(timerRunnable, ONE_SEC);
    }

    private float convertSecondToProgress(long time) {
        // Maps a step in 0..MAX_SECONDS onto 0..max using long integer division: max 100 and time
        // 3 give 100 * 3 / 10 = 30, while max 15 and time 3 give 45 / 10 = 4 because the remainder
        // is dropped.
        return max * time / MAX_SECONDS;
    }

    public void setCircleTimerListener(CircleTimerListener circleTimerListener) {
        this.circleTimerListener = circleTimerListener;
    }

    /**
     * Called once per countdown step on the thread the Handler is bound to.
     */
    public interface CircleTimerListener {
        /**
         * Time listener
         *
         * @param timeInSeconds remaining time in seconds
         */
        void timerChanged(int timeInSeconds);
    }
}
