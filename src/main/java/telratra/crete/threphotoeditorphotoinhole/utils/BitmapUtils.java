package telratra.crete.threphotoeditorphotoinhole.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Scales the photo to the editor's area and applies the traced selection and erase strokes to it.
 */
public class BitmapUtils {

    /**
     * Scales bm, keeping its aspect ratio, to the largest size that fits maxWidth x maxHeight.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight());
        return Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
    }

    /**
     * Keeps bm's pixels inside the closed selection path; everything outside it is transparent.
     */
    public static Bitmap getCroppedBitmap(Bitmap bm, Path path) {
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, 0, 0, paint);
        return output;
    }

    /**
     * Clears the erase strokes out of bm, stroked as DrawView draws them.
     */
    public static Bitmap getCroppedErasedBitmap(Bitmap bm, Path erasePath, int strokeWidth) {
        Bitmap output = bm.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(erasePath, paint);
        return output;
    }
}
