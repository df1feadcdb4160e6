/*
 * Draws a horizontal bar whose filled part is proportional to a value, with tick marks and labels
 * underneath. setProgress turns a raw value into a fraction of maxValue and asks for a redraw;
 * onDraw paints the full-width background, the filled part on top, then the ticks for the current
 * scaleMode. maxWidth is only set in onSizeChanged, so before the first layout the bar and ticks
 * have zero width. onMeasure takes an exact size when given one and otherwise falls back to 400dp.
 */
package app.meter.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.norlelin.hondamaster.service.MeterService;

public class ProgressScaleView extends View {

    public Paint progressPaint;
    public Paint bgPaint;
    public Paint textPaint;
    public Paint tickPaint;

    /**
     * Fraction of maxWidth to fill; it is not clamped, so a value above maxValue fills past the
     * bar's width.
     */
    public float progress = 0;
    public float maxWidth = 0;
    public int barHeight = 20;
    /**
     * Y of the tick tops; ticks are 10 px long and labels sit further below.
     */
    public float scaleY = 20;

    /**
     * With the default 8000 and the eight segments of mode 0, each tick step is 1000;
     * setProgress(3000) gives 3000 / 8000 = 0.375.
     */
    public float maxValue = 8000;

    public int scaleMode = 0; // 刻度文字 0: 2k/4k/6k, 1: 60/120/180, 2: 5/10/15

    public ProgressScaleView(Context context) {
        super(context);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(getResources().getColor(com.hondamaster.pro.R.color.md_grey_800));
        bgPaint.setDither(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(MeterService.progressBarColor));
        progressPaint.setDither(true);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(getResources().getColor(com.hondamaster.pro.R.color.md_white_1000));
        tickPaint.setStrokeWidth(2);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(getResources().getColor(com.hondamaster.pro.R.color.md_white_1000));
        textPaint.setTextSize(24);
    }

    /**
     * Used for both axes, so a height that is not EXACTLY also becomes 400dp, converted with the
     * system display metrics rather than this view's.
     */
    public final int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // 1、静态宽度/1：精确值，size就是当前view的实际宽度
        } else {
            // 2、没有指定宽度/2：UNSPECIFIED + AT_MOST: 父布局没有指定子view的具体大小，size就直接设置为默认值是400dp
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
                    Resources.getSystem().getDisplayMetrics());
        }
        return size;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background is drawn first so the fill paints over it.
        canvas.drawRect(0, 0, maxWidth, barHeight, bgPaint);
        canvas.drawRect(0, 0, maxWidth * progress, barHeight, progressPaint);

        if (scaleMode == 0) {
            // Eight segments give ticks at i = 1 to 7, with the edge positions 0 and 8 skipped;
            // only 2, 4 and 6 get labels.
            float scale = maxWidth / 8;
            for (int i = 0; i < 9; i++) {
                if (i == 0 || i == 8) {
                    continue;
                }
                canvas.save();
                canvas.translate(i * scale, 0);

                float lineTop;
                lineTop = scaleY;
                canvas.drawLine(0, lineTop, 0, lineTop + 10, tickPaint);
                if (i == 2 || i == 4 || i == 6) {
                    String text = i + "k";
                    Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                    // The font height is halved in integer math: top -23 and bottom 6 give 29 / 2
                    // = 14, so the baseline is scaleY + 34.
                    float baseline = lineTop + 20 + (fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                    // The negative offset centres the label on the tick, since translate moved the
                    // origin onto it.
                    canvas.drawText(text, -measureTextWidth(textPaint, text) / 2, baseline, textPaint);
                }
                canvas.restore();

            }
        } else if (scaleMode == 1) {
            float scale = maxWidth / 8;
            for (int i = 0; i < 9; i++) {
                if (i == 0 || i == 8) {
                    continue;
                }
                canvas.save();
                canvas.translate(i * scale, 0);

                float lineTop;
                lineTop = scaleY;
                canvas.drawLine(0, lineTop, 0, lineTop + 10, tickPaint);

                if (i == 2 || i == 4 || i == 6) {
                    // Labels 60, 120 and 180, so the bar reads as 0 to 240 in steps of 30.
                    String text = String.valueOf(i * 30);
                    Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                    float baseline = lineTop + 20 + (fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                    canvas.drawText(text, -measureTextWidth(textPaint, text) / 2, baseline, textPaint);
                }

                canvas.restore();

            }
        } else if (scaleMode == 2) {
            // Four segments give three ticks, each one labelled.
            float scale = maxWidth / 4;
            for (int i = 0; i < 5; i++) {
                if (i == 0 || i == 4) {
                    continue;
                }
                canvas.save();
                canvas.translate(i * scale, 0);

                float lineTop;
                lineTop = scaleY;
                canvas.drawLine(0, lineTop, 0, lineTop + 10, tickPaint);

                if (i == 1 || i == 2 || i == 3) {
                    String text = i == 1 ? "5" : "";
                    if (i == 2) {
                        text = "10";
                    }
                    if (i == 3) {
                        text = "15";
                    }
                    Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                    float baseline = lineTop + 20 + (fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                    canvas.drawText(text, -measureTextWidth(textPaint, text) / 2, baseline, textPaint);
                }

                canvas.restore();

            }
        }
    }

    public final float measureTextWidth(Paint paint, String text) {
        // Returns 0 for null or empty text without measuring.
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            return paint.measureText(text);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 通过MeasureSpec获取宽高的测量模式
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);


        // 重新设置view的大小
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps the bar and tick spacing tied to the laid-out width.
        maxWidth = getWidth();
    }

    /**
     * Float division because maxValue is a float; maxValue must be nonzero or the fraction becomes
     * infinite or NaN.
     */
    public void setProgress(int progress) {
        this.progress = progress / maxValue;
        invalidate();
    }

    /**
     * Does not invalidate, so the new color appears on the next redraw.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }
}
