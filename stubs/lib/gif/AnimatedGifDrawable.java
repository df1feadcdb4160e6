// Stands in for the GIF drawable of android-gif-drawable (a native AAR no registry serves as a jar)
// under the name the app uses: a Drawable that shows the frames of a GifInfoHandle in turn.
package lib.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import pl.droidsonroids.gif.GifInfoHandle;

public class AnimatedGifDrawable extends Drawable implements Runnable {

    private final GifInfoHandle handle;
    private final Handler handler;
    private final boolean renderingTriggeredOnDraw;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean scheduled;

    /**
     * @param previous a drawable this one replaces: its animation stops (may be null)
     * @param handler the UI thread's handler the frames advance on; null for the main looper
     * @param renderingTriggeredOnDraw true: the next frame is scheduled by draw(), so an unseen
     *                                 drawable stops; false: the frames keep advancing
     */
    public AnimatedGifDrawable(GifInfoHandle handle, AnimatedGifDrawable previous, Handler handler, boolean renderingTriggeredOnDraw) {
        this.handle = handle;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.renderingTriggeredOnDraw = renderingTriggeredOnDraw;
        if (previous != null) {
            previous.handler.removeCallbacks(previous);
        }
        if (!renderingTriggeredOnDraw) {
            scheduleNextFrame();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(handle.getFrame(), null, getBounds(), paint);
        if (renderingTriggeredOnDraw) {
            scheduleNextFrame();
        }
    }

    /** Shows the next frame once the current one's delay has passed (single-frame GIFs stay still). */
    private void scheduleNextFrame() {
        if (!scheduled && handle.getFrameCount() > 1) {
            scheduled = true;
            handler.postDelayed(this, handle.getFrameDuration());
        }
    }

    @Override
    public void run() {
        scheduled = false;
        handle.advance();
        invalidateSelf();
        if (!renderingTriggeredOnDraw) {
            scheduleNextFrame();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return handle.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return handle.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
