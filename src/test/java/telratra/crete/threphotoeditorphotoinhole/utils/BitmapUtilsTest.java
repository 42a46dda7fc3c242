/*
 * Tests the bitmap helpers on plain green bitmaps: fit-inside scaling, cropping to a closed path,
 * and clearing under a stroke of given width.
 */
package telratra.crete.threphotoeditorphotoinhole.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * Every pixel starts opaque green, so any transparent pixel comes from the helper under test.
     */
    private static Bitmap green(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    @Test
    public void scaleBitmapFitsWideAndTallIntoTheBox() {
        // The scale is the smaller of the two ratios: min(100/200, 300/100) = 0.5 gives 100x50,
        // and min(300/50, 400/100) = 4 gives 200x400.
        Bitmap wide = BitmapUtils.scaleBitmap(green(200, 100), 100, 300);
        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap tall = BitmapUtils.scaleBitmap(green(50, 100), 300, 400);
        assertEquals(200, tall.getWidth());
        assertEquals(400, tall.getHeight());
    }

    @Test
    public void croppedBitmapKeepsOnlyTheInsideOfThePath() {
        Path path = new Path();
        path.moveTo(10, 10);
        path.lineTo(50, 10);
        path.lineTo(50, 50);
        path.lineTo(10, 50);
        path.close();
        Bitmap cropped = BitmapUtils.getCroppedBitmap(green(60, 60), path);
        // The bitmap keeps its full size; only pixels outside the 10..50 square turn transparent.
        assertEquals(60, cropped.getWidth());
        assertEquals(Color.GREEN, cropped.getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, cropped.getPixel(5, 30));
        assertEquals(Color.TRANSPARENT, cropped.getPixel(55, 55));
    }

    @Test
    public void erasedBitmapClearsOnlyUnderTheStroke() {
        Path erase = new Path();
        erase.moveTo(10, 30);
        erase.lineTo(50, 30);
        Bitmap erased = BitmapUtils.getCroppedErasedBitmap(green(60, 60), erase, 10);
        // Width 10 clears 5 pixels either side of y=30, so y=34 is cleared and y=38 is kept; x=55
        // lies past the line's end at x=50.
        assertEquals(Color.TRANSPARENT, erased.getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, erased.getPixel(30, 34));
        assertEquals(Color.GREEN, erased.getPixel(30, 38));
        assertEquals(Color.GREEN, erased.getPixel(55, 30));
    }
}
