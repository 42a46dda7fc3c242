/*
 * Launcher screen. The start button makes sure storage read and write are granted, then opens the
 * system picker for an image and hands the chosen photo's file path to the editor as the "path"
 * extra. The other button opens the saved creations list. PICK_GALLERY is the request code for
 * both the permission request and the picker. So a granted request falls through to the same pick
 * that a tap with permissions already held starts.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import telratra.crete.threphotoeditorphotoinhole.R;

/**
 * The launcher: picks a photo from the gallery for the editor, or opens the saved creations.
 */
public class ROX_PHOTOIN_HOLE_StartActivity extends Activity {
    private final static int PICK_GALLERY = 100;
    private TextView txt_header;

    /**
     * checkSelfPermission on Activity exists only from API 23. The SDK check in the click handler
     * keeps older releases off that call.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_photoin_hole_activity_start);

        txt_header = (TextView)findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "montserratregular0.ttf"));

        findViewById(R.id.img_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to Android 5.1, permissions are granted at install, so no runtime check is
                // needed there.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    pickPhotoFromGallery();
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoFromGallery();
                } else {
                    ActivityCompat.requestPermissions(ROX_PHOTOIN_HOLE_StartActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_GALLERY);
                }
            }
        });

        findViewById(R.id.img_my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ROX_PHOTOIN_HOLE_StartActivity.this, ROX_PHOTOIN_HOLE_CreationActivity.class));
            }
        });
    }

    private void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // EXTRA_LOCAL_ONLY asks the picker for images already on the device, which getPath can
        // then resolve to a file.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED and leaves the user on this screen with nothing
        // started.
        if (requestCode == PICK_GALLERY && resultCode == RESULT_OK) {
            Intent intent = new Intent(ROX_PHOTOIN_HOLE_StartActivity.this, ROX_PHOTOIN_HOLE_EditActivity.class);
            intent.putExtra("path", getPath(data.getData()));
            startActivity(intent);
        }
    }

    /**
     * Resolves a gallery URI to a file path through the MediaStore DATA column, or the URI's own
     * path when the resolver returns no cursor.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // The DATA column holds the image's absolute file path, which the editor then decodes
        // directly.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every entry must be granted: a single denial shows the toast and returns before any pick
        // starts.
        for (int aGrantResult : grantResults) {
            if (aGrantResult == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), "You need to give all permission to access app", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Only the start button's request uses this code, so a full grant goes straight on to the
        // picker the user asked for.
        if (requestCode == PICK_GALLERY) {
            pickPhotoFromGallery();
        }
    }
}
