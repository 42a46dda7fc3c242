/*
 * Shows the app's saved pictures in a grid and opens a tapped one in the preview-and-share screen.
 * onCreate fixes the folder as the external storage root plus the app_name string. onResume clears
 * the list and rescans that folder each time the screen comes to the front, so the grid reflects
 * files added or removed while it was hidden. Each tap sends the picture's absolute path and a
 * fromCreation flag of true.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.adapter.CreationAdapter;

public class ROX_PHOTOIN_HOLE_CreationActivity extends Activity {
    private GridView grid_creation;
    private CreationAdapter creationAdapter;
    /**
     * Holds only the storage root until onCreate appends the app name; onResume runs after
     * onCreate, so every scan sees the full folder path.
     */
    private String creationDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private ArrayList<String> creationList = new ArrayList<>();
    private TextView txt_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_photoin_hole_activity_creation);

        ((AdView)findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

        txt_header = (TextView)findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "montserratregular0.ttf"));

        creationDir = creationDir + "/" + getResources().getString(R.string.app_name);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps a second resume from listing every file twice.
        creationList.clear();
        getAllCreationFiles();
    }

    private void getAllCreationFiles() {
        // listFiles gives null when the folder does not exist yet, and the grid is then hidden as
        // for an empty folder.
        File[] files = new File(creationDir).listFiles();

        if (files != null)
            for (File file : files) {
                if (file.isFile()) {
                    // The match is case-sensitive, so a file named "a.JPG" is skipped.
                    if (file.getName().endsWith(".jpg")) {
                        creationList.add(file.getAbsolutePath());
                    }
                }
            }

        grid_creation = (GridView)findViewById(R.id.grid_creation);
        if (creationList.size() <= 0){
            grid_creation.setVisibility(View.GONE);
        } else {
            // Reverses whatever order listFiles returned, and the adapter shows the list in that
            // reversed order.
            Collections.reverse(creationList);

            grid_creation.setVisibility(View.VISIBLE);
            creationAdapter = new CreationAdapter(creationList, getApplicationContext());
            grid_creation.setAdapter(creationAdapter);
            grid_creation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(ROX_PHOTOIN_HOLE_CreationActivity.this, ROX_PHOTOIN_HOLE_PreviewShareActivity.class);
                    // The path is read from the adapter at the tapped position, which is the same
                    // reversed list the grid shows.
                    intent.putExtra("path", (String)creationAdapter.getItem(position));
                    intent.putExtra("fromCreation", true);
                    startActivity(intent);
                }
            });
        }
    }
}
