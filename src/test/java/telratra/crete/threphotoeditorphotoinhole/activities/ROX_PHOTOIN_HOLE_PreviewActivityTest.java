/*
 * Drives the editor-to-preview-to-share flow under Robolectric. Each preview test opens the editor
 * on a generated 200x100 photo, traces a stroke, presses Done and builds the preview from the
 * intent the editor started. The checks then read the displayed bitmap, the file the save button
 * writes under PhotoInHole, and the intents the share screen starts.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.PhotoTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ROX_PHOTOIN_HOLE_PreviewActivityTest {

    /** The preview the editor's Done starts after the given stroke on a 200x100 photo. */
    private static ROX_PHOTOIN_HOLE_PreviewActivity previewAfter(int... stroke) throws Exception {
        ROX_PHOTOIN_HOLE_EditActivity editor = PhotoTestSupport.openEditor(PhotoTestSupport.photo("p.jpg", 200, 100, 0));
        PhotoTestSupport.stroke(editor.img_draw, stroke);
        editor.findViewById(R.id.img_done).performClick();
        return Robolectric.buildActivity(ROX_PHOTOIN_HOLE_PreviewActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    /**
     * Assumes the view exists and holds a BitmapDrawable; otherwise a cast or call throws and the
     * test errors instead of failing an assertion.
     */
    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable)((ImageView)activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void previewShowsTheCutOutOfTheTrace() throws Exception {
        // The corners span 20 to 100 on both axes, so the cut-out is cropped to an 80x80 box;
        // (30,40) lies well inside it and must be opaque.
        Bitmap cutOut = shown(previewAfter(20, 20, 100, 20, 100, 100, 20, 100), R.id.img_cut_out);
        assertEquals(80, cutOut.getWidth());
        assertEquals(80, cutOut.getHeight());
        assertTrue(Color.red(cutOut.getPixel(30, 40)) > 200);
        assertEquals(255, Color.alpha(cutOut.getPixel(30, 40)));
        // The corner beside the curve from (60,20) to (100,60) lies outside the selection.
        assertEquals(0, Color.alpha(cutOut.getPixel(78, 2)));
    }

    @Test
    public void tapOnlySelectionKeepsTheWholeCutOut() throws Exception {
        // A single tap encloses no area, so no crop is expected: 320x160 is twice the 200x100
        // photo on each side, not a box around the tap.
        Bitmap cutOut = shown(previewAfter(50, 50), R.id.img_cut_out);
        assertEquals(320, cutOut.getWidth());
        assertEquals(160, cutOut.getHeight());
    }

    @Test
    public void saveWritesAJpgThatMyCreationLists() throws Exception {
        ROX_PHOTOIN_HOLE_PreviewActivity preview = previewAfter(20, 20, 100, 20, 100, 100);
        preview.findViewById(R.id.img_save).performClick();

        // listFiles returns null if the folder is missing, which would end the test with an
        // exception rather than an assertion failure.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoInHole").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(ROX_PHOTOIN_HOLE_PreviewShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("path"));
        // The default of true makes this check fail if the extra is missing, so the preview must
        // set it explicitly to false.
        assertFalse(share.getBooleanExtra("fromCreation", true));

        ROX_PHOTOIN_HOLE_CreationActivity creation = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_CreationActivity.class).setup().get();
        // With the saved file the only one in the folder, the creation grid must list its path as
        // the first item.
        assertEquals(saved[0].getAbsolutePath(), ((GridView)creation.findViewById(R.id.grid_creation)).getAdapter().getItem(0));
    }

    @Test
    public void shareSendsTheFileAndBackFollowsFromCreation() throws Exception {
        PhotoTestSupport.forgetFileProviderRoots();
        File photo = PhotoTestSupport.photo("PhotoInHole/1.jpg", 40, 30, 0);
        // The share screen takes its image from path and its back behaviour from fromCreation; the
        // same intent is reused below with the flag flipped.
        Intent open = new Intent().putExtra("path", photo.getAbsolutePath()).putExtra("fromCreation", false);
        ROX_PHOTOIN_HOLE_PreviewShareActivity share = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_PreviewShareActivity.class, open).setup().get();
        assertEquals(40, shown(share, R.id.img_share_image).getWidth());

        share.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // A content URI under the app provider's external_files root is expected here, not a file
        // URI.
        assertEquals("content://telratra.crete.threphotoeditorphotoinhole.provider/external_files/PhotoInHole/1.jpg",
                ((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());

        share.findViewById(R.id.img_back).performClick();
        // When opened from the preview, back opens the start screen and finishes the share screen.
        assertEquals(ROX_PHOTOIN_HOLE_StartActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());

        // When opened from My Creation, back only finishes and starts nothing.
        share = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_PreviewShareActivity.class, open.putExtra("fromCreation", true)).setup().get();
        share.findViewById(R.id.img_back).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(share.isFinishing());
    }
}
