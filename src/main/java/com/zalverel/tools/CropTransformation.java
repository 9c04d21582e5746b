/*
 * A Glide bitmap transformation that always outputs the constructor's width by height, ignoring
 * the outWidth and outHeight Glide passes. getId gives each size and crop type its own cache key.
 */
package com.zalverel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Scales the image to cover width x height and crops what is left over at the given side. */
public class CropTransformation extends BitmapTransformation {
    public enum CropType { TOP, CENTER, BOTTOM }

    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        super(context);
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // max picks the larger factor so both sides cover the target. Example: 100x300 into
        // 100x100 gives scale 1, a 100x300 drawing, left 0, and top 0, -100 or -200 for TOP,
        // CENTER or BOTTOM.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        // Horizontal overflow is always split evenly; cropType only moves the image vertically.
        float left = (width - scaledWidth) / 2;
        float top = cropType == CropType.TOP ? 0
                : cropType == CropType.CENTER ? (height - scaledHeight) / 2 : height - scaledHeight;
        // getConfig can be null for some bitmaps, hence the ARGB_8888 fallback.
        Bitmap result = Bitmap.createBitmap(width, height, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
