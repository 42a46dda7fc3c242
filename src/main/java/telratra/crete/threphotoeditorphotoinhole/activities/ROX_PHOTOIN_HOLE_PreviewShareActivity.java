/*
 * Shows the JPEG at the "path" extra and offers it to other apps through a share chooser. The back
 * arrow and the system back key both go through onBackPressed, which reads the "fromCreation"
 * extra to decide where the user lands. When it is true, they land on the creation list below this
 * screen. When it is false, they land on the start screen, with everything above it cleared.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import telratra.crete.threphotoeditorphotoinhole.R;

/**
 * Shows a saved creation and shares it. Back returns to the creation list when opened from it,
 * else to the start screen.
 */
public class ROX_PHOTOIN_HOLE_PreviewShareActivity extends Activity {
    private String path;
    private boolean fromCreation;
    private TextView txt_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_photoin_hole_activity_preview_share);

        txt_header = (TextView)findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "montserratregular0.ttf"));

        path = getIntent().getStringExtra("path");
        // A missing extra reads as false, so a caller that omits it is treated like a fresh save
        // and sent back to the start screen.
        fromCreation = getIntent().getBooleanExtra("fromCreation", false);
        ((ImageView)findViewById(R.id.img_share_image)).setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ROX_PHOTOIN_HOLE_PreviewShareActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without holding a storage permission
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!fromCreation) {
            Intent intent = new Intent(ROX_PHOTOIN_HOLE_PreviewShareActivity.this, ROX_PHOTOIN_HOLE_StartActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses the start screen already in the task and finishes
            // the screens stacked above it, such as the editor and preview, instead of opening a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
