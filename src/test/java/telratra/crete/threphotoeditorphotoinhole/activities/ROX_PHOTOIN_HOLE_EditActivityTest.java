/*
 * Robolectric tests of the editor, driven through its views. They cover cut and eraser strokes on
 * the draw view, the crop rectangle published to the preview screen, undo order, and the View
 * result's pixels. They also cover failing photo loads, the Done hand-off, and changing the photo
 * from gallery or camera with its permission check. Most tests open a fresh editor on a 200x100
 * red photo and drive it with synthetic touch events in view coordinates.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.PhotoTestSupport;
import telratra.crete.threphotoeditorphotoinhole.view.DrawView;

@RunWith(RobolectricTestRunner.class)
public class ROX_PHOTOIN_HOLE_EditActivityTest {

    @Test
    public void cutStrokeRecordsPointsBoundingBoxAndMagnifier() throws Exception {
        // The bounding box of the stroke points (20,20), (100,20) and (100,100) is x 20, y 20,
        // width 100-20=80 and height 100-20=80, which the assertions below expect in the preview
        // screen's static fields.
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        DrawView draw = editor.img_draw;
        // The frame Android draws after layout, which sets the magnifier zones.
        draw.draw(new Canvas(Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888)));

        View left = editor.findViewById(R.id.img_preview_left);
        View right = editor.findViewById(R.id.img_preview_right);
        // These asserts pin which magnifier shows at each step: the right one for the touch at
        // (20,20), the left one once the finger reaches (100,100), and neither after lifting.
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_MOVE, 100, 20);
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        // Three recorded points come from one down and two moves; the up at the last move's spot
        // adds none.
        assertEquals(3, draw.xs.size());
        assertEquals(20, ROX_PHOTOIN_HOLE_PreviewActivity.x);
        assertEquals(20, ROX_PHOTOIN_HOLE_PreviewActivity.y);
        assertEquals(80, ROX_PHOTOIN_HOLE_PreviewActivity.width);
        assertEquals(80, ROX_PHOTOIN_HOLE_PreviewActivity.height);
    }

    @Test
    public void liftingOutsideTheViewStillEndsTheSelection() throws Exception {
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        DrawView draw = editor.img_draw;
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_DOWN, 20, 20);
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_MOVE, 100, 20);
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_MOVE, 100, 90);
        // The lift lands 20 pixels below the view, yet height is 90-20=70, taken from the last
        // move, and the magnifier still hides.
        PhotoTestSupport.touch(draw, MotionEvent.ACTION_UP, 100, draw.getHeight() + 20);

        assertEquals(View.GONE, editor.findViewById(R.id.img_preview_left).getVisibility());
        assertEquals(80, ROX_PHOTOIN_HOLE_PreviewActivity.width);
        assertEquals(70, ROX_PHOTOIN_HOLE_PreviewActivity.height);
    }

    @Test
    public void eraserUndoAndStrokeWidth() throws Exception {
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        DrawView draw = editor.img_draw;
        ((SeekBar)editor.findViewById(R.id.seek_opacity)).setProgress(10);
        // Seek progress 10 gives a stroke of 14; the Done test below sends 11 when the bar is left
        // untouched.
        assertEquals(14f, draw.getStroke(), 0);

        PhotoTestSupport.stroke(draw, 20, 20, 100, 20, 100, 100);
        editor.findViewById(R.id.img_eraser).performClick();
        // An erase stroke of one down and one move records two eraser points and leaves the three
        // selection points as they were.
        PhotoTestSupport.stroke(draw, 40, 60, 80, 60);
        assertEquals(2, draw.eraserXs.size());
        assertFalse(ROX_PHOTOIN_HOLE_EditActivity.erasePath.isEmpty());
        assertEquals(3, draw.xs.size());

        // Undo takes back the eraser points first, one a call, then the selection's.
        draw.undo();
        draw.undo();
        assertEquals(0, draw.eraserXs.size());
        assertTrue(ROX_PHOTOIN_HOLE_EditActivity.erasePath.isEmpty());
        assertEquals(3, draw.xs.size());
        draw.undo();
        assertEquals(2, draw.xs.size());

        // A new selection stroke drops the earlier eraser points.
        PhotoTestSupport.stroke(draw, 40, 60, 80, 60);
        editor.findViewById(R.id.img_cut).performClick();
        PhotoTestSupport.stroke(draw, 10, 10, 50, 50);
        assertEquals(0, draw.eraserXs.size());
        // The new cut stroke replaces the selection rather than extending it: two points, from its
        // down and one move.
        assertEquals(2, draw.xs.size());
    }

    @Test
    public void viewShowsThePhotoCroppedAndErased() throws Exception {
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        // A closed square from (20,20) to (100,100) is the selection; the erase stroke crosses it
        // along y=60 from x 40 to 80.
        PhotoTestSupport.stroke(editor.img_draw, 20, 20, 100, 20, 100, 100, 20, 100);
        editor.findViewById(R.id.img_eraser).performClick();
        PhotoTestSupport.stroke(editor.img_draw, 40, 60, 80, 60);

        editor.findViewById(R.id.img_view).performClick();
        Bitmap shown = ((BitmapDrawable)((ImageView)editor.findViewById(R.id.img_main)).getDrawable()).getBitmap();
        // Pixels are read in the same coordinates as the touches. (50,40) lies inside the square
        // and off the stroke, so it is red and opaque. (150,50) is outside the selection, and
        // (60,60) sits on the erase stroke.
        assertTrue(Color.red(shown.getPixel(50, 40)) > 200);
        assertEquals(255, Color.alpha(shown.getPixel(50, 40)));
        assertEquals(0, Color.alpha(shown.getPixel(150, 50)));
        assertEquals(0, Color.alpha(shown.getPixel(60, 60)));
        // View mode hides the drawing layer, so only the result image is seen.
        assertEquals(View.GONE, editor.img_draw.getVisibility());
    }

    @Test
    public void undoReplaysEachEraserStrokeOnItsOwn() throws Exception {
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        // The selection spans (5,5) to (150,95). Two separate erase strokes follow, and the undo
        // removes the last point, (90,80), of the second.
        PhotoTestSupport.stroke(editor.img_draw, 5, 5, 150, 5, 150, 95, 5, 95);
        editor.findViewById(R.id.img_eraser).performClick();
        PhotoTestSupport.stroke(editor.img_draw, 10, 20, 60, 20);
        PhotoTestSupport.stroke(editor.img_draw, 10, 80, 50, 80, 90, 80);
        editor.img_draw.undo();

        editor.findViewById(R.id.img_view).performClick();
        Bitmap shown = ((BitmapDrawable)((ImageView)editor.findViewById(R.id.img_main)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(30, 20)));
        assertEquals(0, Color.alpha(shown.getPixel(30, 80)));
        // Nothing joins the end of one stroke to the start of the next, nor keeps the undone point.
        assertEquals(255, Color.alpha(shown.getPixel(35, 50)));
        assertEquals(255, Color.alpha(shown.getPixel(75, 80)));
    }

    @Test
    public void aPhotoThatFailsToLoadClosesTheEditor() throws Exception {
        // No file exists at this path, so loading fails, and the editor must toast and finish
        // rather than stay open with no picture.
        Intent intent = new Intent().putExtra("path", new File(Environment.getExternalStorageDirectory(), "missing.jpg").getAbsolutePath());
        final ROX_PHOTOIN_HOLE_EditActivity editor = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_EditActivity.class, intent).setup().get();
        // Loading runs through the image loader, so the finish is awaited on the main looper
        // instead of checked straight after setup.
        PhotoTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals("Unable To Load Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneNeedsATraceThenStartsThePreview() throws Exception {
        File photo = PhotoTestSupport.photo("p.jpg", 200, 100, 0);
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(photo);
        // With no stroke yet, Done only toasts and starts nothing.
        editor.findViewById(R.id.img_done).performClick();
        assertEquals("First Draw Cropping Area Using Finger", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        PhotoTestSupport.stroke(editor.img_draw, 20, 20, 100, 20, 100, 100);
        editor.findViewById(R.id.img_done).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(ROX_PHOTOIN_HOLE_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview rebuilds the cut-out itself from these extras: the photo path, the size the
        // editor scaled it to, and the eraser width, here 11.
        assertEquals(editor.imageWidth, preview.getIntExtra("width", 0));
        assertEquals(editor.imageHeight, preview.getIntExtra("height", 0));
        assertEquals(photo.getAbsolutePath(), preview.getStringExtra("path"));
        assertEquals(11, preview.getIntExtra("strokeWidth", 0));
    }

    @Test
    public void changeImageFromGalleryAndCamera() throws Exception {
        final ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        // Granting the camera and storage permissions up front lets both dialog buttons start
        // their pickers directly, with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        PhotoTestSupport.forgetFileProviderRoots();
        ShadowActivity shadow = shadowOf(editor);

        editor.findViewById(R.id.img_change_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.img_gallery_dialog).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 50x100 photo is taller than wide, so the editor's size flipping to width < height
        // shows the pick was loaded.
        File tall = PhotoTestSupport.photo("tall.jpg", 50, 100, 0);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tall)));
        PhotoTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.imageWidth < editor.imageHeight;
            }
        });

        editor.findViewById(R.id.img_change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_camera_dialog).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs, so the test writes a wide photo named after the EXTRA_OUTPUT URI's
        // last path segment. It then reports RESULT_OK with an empty intent, as a camera writing
        // to EXTRA_OUTPUT does.
        File captured = PhotoTestSupport.photo(output.getLastPathSegment(), 200, 100, 0);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        PhotoTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.imageWidth > editor.imageHeight;
            }
        });

        // A picked photo that fails to load leaves the shown one, and its path, in place.
        editor.findViewById(R.id.img_change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_gallery_dialog).performClick();
        pick = shadow.getNextStartedActivityForResult();
        // A file URI in the same folder with no file behind it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(captured.getParent(), "missing.jpg"))));
        PhotoTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Unable To Load Image".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Unlike a failed first load, a failed change keeps the editor open.
        assertFalse(editor.isFinishing());
        PhotoTestSupport.stroke(editor.img_draw, 20, 20, 100, 20, 100, 100);
        editor.findViewById(R.id.img_done).performClick();
        // Done still sends the captured photo's path, so the failed pick did not replace it.
        assertEquals(captured.getAbsolutePath(), shadow.getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void deniedPermissionGivesToastAndNoPick() throws Exception {
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        editor.findViewById(R.id.img_change_image).performClick();
        // With no permissions granted, the camera button asks for them, CAMERA first.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_camera_dialog).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
        // One denial among the results must be enough to block the camera.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("You need to give all permission to access app", ShadowToast.getTextOfLatestToast());
        // Only the permission request itself was started, no camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }
}
