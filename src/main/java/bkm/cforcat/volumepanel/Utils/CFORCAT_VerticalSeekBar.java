/*
 * Turns the stock SeekBar upright. It swaps width and height when measuring and sizing, then
 * rotates the canvas before the normal draw, so the superclass lays out a horizontal bar along the
 * view's tall side. Touches are handled here: the Y position is mapped to progress and reported to
 * a listener that is kept in this class and not given to the superclass, so progress set in code
 * raises no callbacks.
 */
package bkm.cforcat.volumepanel.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: drawn rotated, with the top at max. Only the user's drags reach the
 * listener (start, change, stop), not setProgress.
 */
public class CFORCAT_VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public CFORCAT_VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height is passed as width and width as height, so the superclass lays its track along
        // the vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measure ran with swapped specs, so the results are swapped back to give the view its
        // upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the x axis upward, and translating by -height moves the
        // drawing back into bounds: a point at x=0 lands at the bottom and x=height at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // moves the thumb along the turned track
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch can go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                // Y grows downward, so the top gives max and the bottom 0: with max 100 and height
                // 400, y=100 gives 100 - round(25) = 75. A finger dragged outside the view is
                // clamped on the next line.
                int progress = getMax() - Math.round(getMax() * event.getY() / getHeight());
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                if (listener != null) listener.onProgressChanged(this, getProgress(), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Returning true for every action keeps the rest of the gesture, including move and up,
        // coming to this view.
        return true;
    }
}
