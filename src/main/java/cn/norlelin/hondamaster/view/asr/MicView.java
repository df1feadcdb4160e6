package cn.norlelin.hondamaster.view.asr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Microphone level of the voice assistant: a circle that grows with the input level. Children
 * declared in the layout (the "parsing" spinner) are drawn on top of it.
 */
public class MicView extends FrameLayout {
    public final LevelView levelView;

    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        levelView = new LevelView(context);
        // Added in the constructor, before the layout's children, so it comes first and is drawn
        // under them.
        addView(levelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the input level, 0..99. */
    public void setPercent(int percent) {
        levelView.setPercent(percent);
    }

    /** Draws a ring and a filled circle whose radius follows the level. */
    public static class LevelView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int percent;

        public LevelView(Context context) {
            super(context);
        }

        public void setPercent(int percent) {
            // Values outside 0..99 are clamped, so the filled circle never outgrows the ring.
            this.percent = Math.max(0, Math.min(99, percent));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Two pixels in keeps the 3-pixel stroke, which is centred on the radius, inside the
            // view. On 200 × 100 the radius is 48 and the ring reaches 49.5 of 50.
            float radius = Math.min(cx, cy) - 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF4FC3F7);
            // 99 fills the ring, and 50 on a radius of 48 gives about 24.2. Style and colour are
            // set on every draw because the one Paint is shared.
            canvas.drawCircle(cx, cy, radius * percent / 99f, paint);
        }
    }
}
