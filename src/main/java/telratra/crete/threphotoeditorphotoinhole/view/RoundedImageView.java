/*
 * Builds the rounded-rectangle clip once per size change and applies it before the image is drawn,
 * so onDraw does no path work.
 */
package telratra.crete.threphotoeditorphotoinhole.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView that clips its image to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

    private Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 10dp converted to pixels for the screen density, for example 20px at density 2.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw makes the image itself respect the rounded corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
