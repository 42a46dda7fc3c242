/*
 * Robolectric tests of the creation list. They check which files under the "PhotoInHole" folder in
 * external storage it shows, in what order and with what thumbnail view. They also check what a
 * tap opens and when the grid is hidden.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.PhotoTestSupport;
import telratra.crete.threphotoeditorphotoinhole.view.RoundedImageView;

@RunWith(RobolectricTestRunner.class)
public class ROX_PHOTOIN_HOLE_CreationActivityTest {

    @Test
    public void listsLowerCaseJpgsReversedAsRoundedThumbnails() throws Exception {
        // Only a.jpg and b.jpg should be listed. c.JPG fails on the case of its extension, d.png
        // is another type, and e.jpg is a folder because f.jpg is written inside it.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.JPG", "d.png", "e.jpg/f.jpg"}) {
            PhotoTestSupport.photo("PhotoInHole/" + name, 30, 30, 0);
        }
        ArrayList<String> expected = new ArrayList<>();
        // The expected order comes from listFiles itself, reversed, so the test holds for whatever
        // order the file system returns rather than assuming name order.
        for (File file : new File(Environment.getExternalStorageDirectory(), "PhotoInHole").listFiles()) {
            if (file.getName().equals("a.jpg") || file.getName().equals("b.jpg")) {
                expected.add(file.getAbsolutePath());
            }
        }
        Collections.reverse(expected);

        ROX_PHOTOIN_HOLE_CreationActivity creation = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_CreationActivity.class).setup().get();
        final GridView grid = (GridView)creation.findViewById(R.id.grid_creation);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(expected.get(0), grid.getAdapter().getItem(0));
        assertEquals(expected.get(1), grid.getAdapter().getItem(1));
        // Thumbnails arrive through the image loader, which posts to the main looper, so the test
        // waits until the first cell's image is set.
        PhotoTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2 && ((ImageView)grid.getChildAt(0).findViewById(R.id.img_creation)).getDrawable() != null;
            }
        });
        assertTrue(grid.getChildAt(0).findViewById(R.id.img_creation) instanceof RoundedImageView);

        // Tapping the second cell must open the share screen for the second listed path with
        // fromCreation true, so that screen's back key returns here.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent share = shadowOf(creation).getNextStartedActivity();
        assertEquals(ROX_PHOTOIN_HOLE_PreviewShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(expected.get(1), share.getStringExtra("path"));
        assertTrue(share.getBooleanExtra("fromCreation", false));
    }

    @Test
    public void missingOrEmptyFolderHidesTheGrid() throws Exception {
        ROX_PHOTOIN_HOLE_CreationActivity creation = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_CreationActivity.class).setup().get();
        assertEquals(View.GONE, creation.findViewById(R.id.grid_creation).getVisibility());

        // A folder holding only an upper-case .JPG counts as empty, so the grid stays hidden.
        PhotoTestSupport.photo("PhotoInHole/upper.JPG", 30, 30, 0);
        creation = Robolectric.buildActivity(ROX_PHOTOIN_HOLE_CreationActivity.class).setup().get();
        assertEquals(View.GONE, creation.findViewById(R.id.grid_creation).getVisibility());
    }
}
