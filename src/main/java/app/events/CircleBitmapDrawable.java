/*
 * Drawable that paints a bitmap clipped to an oval that fills its bounds, with the bitmap used as
 * the shader fill. Bounds changes update the oval's rectangle, and the intrinsic size reports the
 * bitmap's own width and height.
 */
package app.events;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleBitmapDrawable extends Drawable {

    public final Bitmap bitmap;
    public final RectF bounds;
    public final Paint paint;
    public final int width;
    public final int height;

    public CircleBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // No local matrix is set, so the bitmap is drawn at its own size from the canvas origin;
        // CLAMP extends the edge pixels wherever the oval reaches past the bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // Copies the new bounds for draw to use; before the first bounds change the rectangle is
        // empty and the oval covers nothing.
        bounds.set(rect);
    }

    @Override
    public void setAlpha(int alpha) {
        // Invalidates only when the alpha actually changes, so repeating the same value causes no
        // redraw.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
