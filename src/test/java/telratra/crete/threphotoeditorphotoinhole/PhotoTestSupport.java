package telratra.crete.threphotoeditorphotoinhole;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import telratra.crete.threphotoeditorphotoinhole.activities.ROX_PHOTOIN_HOLE_EditActivity;

/** Test helpers: photo files on external storage, the loaded editor and finger strokes. */
public class PhotoTestSupport {

    /** A red JPEG at name below external storage, with the given EXIF orientation (0 for none). */
    public static File photo(String name, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, while every test has its own
     * external storage folder: the cache is cleared before a test shares a file.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>)cache.get(null)).clear();
    }

    /** Idles the main looper, which the image loader posts its results to, until done is true. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** The editor started on photo, once the photo is loaded and the picture views sized to it. */
    public static ROX_PHOTOIN_HOLE_EditActivity openEditor(File photo) throws Exception {
        Intent intent = new Intent().putExtra("path", photo.getAbsolutePath());
        final ROX_PHOTOIN_HOLE_EditActivity editor = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_EditActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.img_main).getLayoutParams().width > 0;
            }
        });
        return editor;
    }

    /** A finger stroke: down on the first point, moves through the others, up on the last. */
    public static void stroke(View view, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, int x, int y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }
}
