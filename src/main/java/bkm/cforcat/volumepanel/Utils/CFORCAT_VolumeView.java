package bkm.cforcat.volumepanel.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical volume slider: the level fills the view from the bottom, over the background that
 * the service gives it. Progress runs 0..100 (top = 100); setMax sets how many steps the track
 * has, and a drag snaps to them. Only the user's drags reach the listener, not setProgress.
 */
public class CFORCAT_VolumeView extends View {

    public interface OnVolumeChange {
        void onSeekStart(CFORCAT_VolumeView view);

        void onSeekChange(CFORCAT_VolumeView view, int progress);

        void onStopStracking(CFORCAT_VolumeView view);
    }

    private static final int SCALE = 100;
    private int max = SCALE;
    private int progress;
    private OnVolumeChange listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CFORCAT_VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(SCALE, progress));
        invalidate();
    }

    public void setVolumeChangeListener(OnVolumeChange listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() - getHeight() * progress / (float) SCALE;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onSeekStart(this);
                // fall through: the touch point sets the level too
            case MotionEvent.ACTION_MOVE:
                float fraction = Math.max(0f, Math.min(1f, (getHeight() - event.getY()) / getHeight()));
                int step = Math.round(fraction * max);
                int newProgress = step * SCALE / max;
                if (newProgress != progress) {
                    setProgress(newProgress);
                    if (listener != null) listener.onSeekChange(this, progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopStracking(this);
                break;
        }
        return true;
    }
}
