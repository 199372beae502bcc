// Stand-in for com.sefford.circularprogressdrawable.CircularProgressDrawable (the library can't be
// had): a Drawable that draws a ring in the outline colour and, over it, the progress in the ring
// colour. Determinate: an arc of progress * 360 degrees from the top (progress 0..1). Indeterminate:
// a quarter arc turned to progress degrees (callers animate "progress" through the angles).
package com.sefford.circularprogressdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {

    private static final float INDETERMINATE_SWEEP = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final int outlineColor;
    private final int ringColor;
    private final int ringWidth;
    private float progress;
    private boolean indeterminate;
    private int alpha = 255;

    private CircularProgressDrawable(int ringWidth, int outlineColor, int ringColor) {
        this.ringWidth = ringWidth;
        this.outlineColor = outlineColor;
        this.ringColor = ringColor;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidateSelf();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height()) - ringWidth;
        float left = bounds.left + (bounds.width() - size) / 2f;
        float top = bounds.top + (bounds.height() - size) / 2f;
        ringBounds.set(left, top, left + size, top + size);

        setPaintColor(outlineColor);
        canvas.drawOval(ringBounds, paint);

        setPaintColor(ringColor);
        if (indeterminate) {
            canvas.drawArc(ringBounds, progress, INDETERMINATE_SWEEP, false, paint);
        } else {
            canvas.drawArc(ringBounds, -90f, progress * 360f, false, paint);
        }
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int ringWidth;
        private int outlineColor;
        private int ringColor;

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(ringWidth, outlineColor, ringColor);
        }
    }
}
