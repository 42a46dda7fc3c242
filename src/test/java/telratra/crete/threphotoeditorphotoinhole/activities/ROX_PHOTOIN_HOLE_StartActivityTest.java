/*
 * Checks the launcher under Robolectric: its two buttons, the image loader it starts up, and the
 * My Creation route. It also follows the start button through the storage permission and the
 * gallery pick into an editor that sizes a rotated photo to its box.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.PhotoTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ROX_PHOTOIN_HOLE_StartActivityTest {

    @Test
    public void appStartsOnTheLauncherWithBothButtons() {
        Activity start = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_StartActivity.class).setup().get();

        assertEquals(View.VISIBLE, start.findViewById(R.id.img_start).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.img_my_creation).getVisibility());
        assertTrue(ImageLoader.getInstance().isInited());
        start.findViewById(R.id.img_my_creation).performClick();
        assertEquals(ROX_PHOTOIN_HOLE_CreationActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoOpensTheEditorScaledAndRotated() throws Exception {
        File photo = PhotoTestSupport.photo("rotated.jpg", 200, 100, ExifInterface.ORIENTATION_ROTATE_90);
        ROX_PHOTOIN_HOLE_StartActivity start = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);

        start.findViewById(R.id.img_start).performClick();
        // The start button first asks for storage read access; the test grants it by calling the
        // result callback itself, with request code 100 and two grants.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        start.onRequestPermissionsResult(100, shadow.getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the gallery pick start, for any image type.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The returned data is a file URI, and the editor intent must carry that file's absolute
        // path rather than the URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(ROX_PHOTOIN_HOLE_EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("path"));

        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(photo);
        View box = editor.findViewById(R.id.linear_main);
        // EXIF orientation 6 turns the 200x100 photo upright: half as wide as high, filling the box.
        assertEquals(editor.imageHeight / 2, editor.imageWidth, 1);
        // Together with the next check this is fit-inside scaling: one side equals the box and
        // neither side exceeds it.
        assertTrue(editor.imageWidth == box.getWidth() || editor.imageHeight == box.getHeight());
        assertTrue(editor.imageWidth <= box.getWidth() && editor.imageHeight <= box.getHeight());
        // The main image and the draw view must both be laid out at the computed size, so strokes
        // and photo share one coordinate space.
        assertEquals(editor.imageWidth, editor.findViewById(R.id.img_main).getLayoutParams().width);
        assertEquals(editor.imageHeight, editor.img_draw.getLayoutParams().height);
    }
}
