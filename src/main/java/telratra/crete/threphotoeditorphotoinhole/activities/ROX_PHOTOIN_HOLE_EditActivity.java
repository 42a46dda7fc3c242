/*
 * Lets the user trace an area on a picture, erase parts of it, check the result and pass the job
 * on to the preview screen. The picture path arrives as the "path" extra, and loadImageFromPath
 * decodes it, applies its EXIF rotation, scales it to the container and sizes both stacked image
 * views to it, recording imageWidth and imageHeight. The cut, eraser and view buttons switch the
 * DrawView overlay between modes, and view builds the result from the static path and erasePath. A
 * dialog swaps the source for a camera shot or gallery pick, with runtime permission checks from
 * API 23, and the new file reloads through the same loader.
 */
package telratra.crete.threphotoeditorphotoinhole.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.utils.BitmapUtils;
import telratra.crete.threphotoeditorphotoinhole.view.DrawView;

public class ROX_PHOTOIN_HOLE_EditActivity extends Activity {
    private LinearLayout linear_main;

    protected Bitmap bm;
    DrawView img_draw;

    TextView txt_size, txt_header;
    private ImageView img_eraser, img_cut, img_view, img_undo, img_main;

    /**
     * Public and static, so these previews can be reached without an instance; each onCreate
     * points them at that activity's views.
     */
    public static ImageView img_preview_left, img_preview_right;

    private SeekBar seek_opacity;

    /**
     * Static, so the traced outline and the erase strokes belong to the class rather than to one
     * activity and outlive it; the view button reads both.
     */
    public static Path path = new Path();
    public static Path erasePath = new Path();

    /**
     * Set by the posted layout step in loadImageFromPath, then read by the view button and sent on
     * by the done button.
     */
    int imageWidth, imageHeight;

    /**
     * Kept between starting the camera and its result, because the camera writes to this file and
     * the result carries no path.
     */
    private String capturePath;
    protected Dialog dialog;

    /**
     * Both codes serve as activity-result codes and as permission-request codes;
     * checkPermissionResults maps the permission ones back to a launch.
     */
    private final static int PICK_GALLERY = 100;
    private final static int PICK_CAMERA = 101;
    private String galleryPath;
    /**
     * Path of the last successful load, so a failed load can put galleryPath back.
     */
    private String loadedPath;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_photoin_hole_activity_edit);

        linear_main = (LinearLayout)findViewById(R.id.linear_main);

        galleryPath = getIntent().getStringExtra("path");

        txt_header = (TextView)findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "montserratregular0.ttf"));
        // Builds a fresh dialog on each tap and keeps it in the dialog field so the inner
        // listeners can dismiss it.
        findViewById(R.id.img_change_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(ROX_PHOTOIN_HOLE_EditActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_change_image);

                TextView txt_header = (TextView) dialog.findViewById(R.id.txt_dialog_header);
                txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "montserratregular0.ttf"));
                ImageView img_camera_dialog = (ImageView) dialog.findViewById(R.id.img_camera_dialog);
                ImageView img_gallery_dialog = (ImageView) dialog.findViewById(R.id.img_gallery_dialog);

                View img_close = dialog.findViewById(R.id.img_close);
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                img_camera_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up to API 22 permissions are granted at install, so no runtime check is
                        // made.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            pickPhotoFromCamera();
                        } else {
                            // The camera route needs camera access plus read and write storage,
                            // since the capture is written to external storage and then read back
                            // by the loader.
                            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                pickPhotoFromCamera();
                            } else {
                                // Asked under PICK_GALLERY, which checkPermissionResults turns
                                // into a camera launch once every permission is granted.
                                ActivityCompat.requestPermissions(ROX_PHOTOIN_HOLE_EditActivity.this,
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_GALLERY);
                            }
                        }

                        // The dialog closes whichever branch ran, including while a permission
                        // prompt is still showing.
                        dialog.dismiss();
                    }
                });

                img_gallery_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            pickPhotoFromGallery();
                        } else {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                pickPhotoFromGallery();
                            } else {
                                // Asked under PICK_CAMERA, which checkPermissionResults turns into
                                // a gallery launch.
                                ActivityCompat.requestPermissions(ROX_PHOTOIN_HOLE_EditActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_CAMERA);
                            }
                        }

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        img_main = (ImageView)findViewById(R.id.img_main);

        img_draw = (DrawView)findViewById(R.id.img_draw);
        img_draw.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        img_preview_left = (ImageView)findViewById(R.id.img_preview_left);
        img_preview_right = (ImageView)findViewById(R.id.img_preview_right);

        seek_opacity = (SeekBar)findViewById(R.id.seek_opacity);
        seek_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stroke width is 4 plus the progress, so progress 0 gives 4 and progress 20 gives
                // 24.
                img_draw.setWidth(4 + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The load is asynchronous, so bm and the image size are not ready yet when onCreate
        // returns.
        loadImageFromPath();
        img_undo = (ImageView)findViewById(R.id.img_undo);
        img_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_draw.undo();
            }
        });

        img_view = (ImageView)findViewById(R.id.img_view);
        img_cut = (ImageView)findViewById(R.id.img_cut);

        img_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_view.setImageResource(R.drawable.view_press);
                img_cut.setImageResource(R.drawable.cut_unpress);
                img_eraser.setImageResource(R.drawable.erase_unpress);

                // Scales the source to the recorded size, cuts it to the traced path, clears the
                // erase strokes at the current stroke width, and shows that result in place of the
                // plain picture while the overlay is hidden.
                Bitmap croppedErasedBitmap = BitmapUtils.getCroppedErasedBitmap(BitmapUtils.getCroppedBitmap(Bitmap.createScaledBitmap(bm, imageWidth, imageHeight, true), path), erasePath, (int)img_draw.getStroke());
                img_main.setImageBitmap(croppedErasedBitmap);
                img_draw.setVisibility(View.GONE);
            }
        });

        img_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Set cut option*/
                img_draw.showPath(true);
                img_draw.setEraser(false);

                img_view.setImageResource(R.drawable.view_unpress);
                img_cut.setImageResource(R.drawable.cut_press);
                img_eraser.setImageResource(R.drawable.erase_unpress);

                // Puts the uncut picture back, since view mode may have replaced it with the cut
                // result.
                img_main.setImageBitmap(bm);
                img_draw.setVisibility(View.VISIBLE);
            }
        });

        img_eraser = (ImageView)findViewById(R.id.img_eraser);
        img_eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same setup as cut except that the overlay is switched to erasing.
                img_draw.showPath(true);
                img_draw.setEraser(true);
                img_view.setImageResource(R.drawable.view_unpress);
                img_cut.setImageResource(R.drawable.cut_unpress);
                img_eraser.setImageResource(R.drawable.erase_press);

                img_draw.setVisibility(View.VISIBLE);
                img_main.setImageBitmap(bm);
            }
        });

        findViewById(R.id.img_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview only when img_draw.xs is non-null and non-empty; otherwise a
                // toast asks for a traced area first.
                if (img_draw.xs != null && img_draw.xs.size() > 0) {
                    Intent intent = new Intent(ROX_PHOTOIN_HOLE_EditActivity.this, ROX_PHOTOIN_HOLE_PreviewActivity.class);
                    // The preview receives the source path, display size and stroke width rather
                    // than the bitmap itself.
                    intent.putExtra("width", imageWidth);
                    intent.putExtra("height", imageHeight);
                    intent.putExtra("path", galleryPath);
                    intent.putExtra("strokeWidth", (int)img_draw.getStroke());
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "First Draw Cropping Area Using Finger", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadImageFromPath() {
        ImageLoader.getInstance().loadImage("file://" + galleryPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Without a picture the editor has nothing to cut. A failed change keeps the picture
                // shown, and its path for the preview.
                Toast.makeText(getApplicationContext(), "Unable To Load Image", Toast.LENGTH_SHORT).show();
                if (bm == null) {
                    finish();
                } else {
                    galleryPath = loadedPath;
                }
            }

            @Override
            public void onLoadingComplete(final String s, View view, Bitmap bitmap) {
                loadedPath = galleryPath;
                // copy makes a new mutable ARGB_8888 bitmap, so the rotation and scaling below
                // work on it and not on the loader's bitmap.
                bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                int ort = 0;
                // If the EXIF data cannot be read, ort stays 0, which matches no branch below, so
                // the bitmap is kept as decoded.
                try {
                    ExifInterface exif = new ExifInterface(galleryPath);
                    ort = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.v("log", "ort is " + ort);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Other orientations leave the bitmap as decoded.
                if (ort == ExifInterface.ORIENTATION_ROTATE_90) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // Rotating through the matrix swaps width and height for 90 and 270 degrees,
                    // so a 4000 by 3000 bitmap becomes 3000 by 4000.
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                } else if (ort == ExifInterface.ORIENTATION_ROTATE_270) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                } else if (ort == ExifInterface.ORIENTATION_ROTATE_180) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }

                // Posting defers this step to the UI thread's queue, so linear_main's width and
                // height are read from its layout at that point rather than inside the loader
                // callback.
                linear_main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both views then hold the same bitmap at the same size, which keeps the
                        // drawing overlay aligned with the picture beneath it.
                        bm = BitmapUtils.scaleBitmap(bm, linear_main.getWidth(), linear_main.getHeight());
                        img_draw.setImageBitmap(bm);
                        img_main.setImageBitmap(bm);

                        imageWidth = bm.getWidth();
                        imageHeight = bm.getHeight();

                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)img_draw.getLayoutParams();
                        param.width = imageWidth;
                        param.height = imageHeight;
                        img_draw.setLayoutParams(param);

                        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams)img_main.getLayoutParams();
                        param1.width = imageWidth;
                        param1.height = imageHeight;
                        img_main.setLayoutParams(param1);
                    }
                }, 0);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void pickPhotoFromCamera() {
        Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // nextInt may return a negative number, so the file name can begin with a minus sign, for
        // example "-42.png".
        capturePath = Environment.getExternalStorageDirectory().getPath() + "/" + new Random().nextInt() + ".png";
        Log.d("Capture Path", capturePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(capturePath)));
        } else {
            photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        }
        Log.d("Capture Path", capturePath);

        // The capture result comes back to onActivityResult under PICK_CAMERA.
        startActivityForResult(photoPickerIntent, PICK_CAMERA);
    }

    private void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // EXTRA_LOCAL_ONLY asks the picker to offer only items already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns a different result code, and the current picture
        // stays.
        if (requestCode == PICK_GALLERY && resultCode == RESULT_OK) {
            // getPath's return value is unused because it stores the resolved path in galleryPath
            // itself; a null Uri leaves galleryPath unchanged, so the old picture simply reloads.
            getPath(data.getData());
            loadImageFromPath();
        }
        if (requestCode == PICK_CAMERA && resultCode == RESULT_OK) {
            // The camera returns no path, so the file named in pickPhotoFromCamera is the one
            // loaded.
            galleryPath = capturePath;
            loadImageFromPath();
        }

    }

    /**
     * Resolves a content Uri by reading the MediaStore DATA column of the first row, falling back
     * to the Uri's own path part when the query gives no cursor. Either way the result is written
     * into galleryPath as well as returned.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if( cursor != null ){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            galleryPath = cursor.getString(column_index);
            cursor.close();
            return galleryPath;
        }else{
            galleryPath = uri.getPath();
            return galleryPath;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's two request codes are handled; any other code goes to the
        // superclass alone.
        if (requestCode == PICK_GALLERY && grantResults != null)
            checkPermissionResults(grantResults, requestCode);
        else if (requestCode == PICK_CAMERA && grantResults != null) {
            checkPermissionResults(grantResults, requestCode);
        }
    }

    private void checkPermissionResults(@NonNull int[] grantResults, int requestCode) {
        // One denied permission aborts with a toast. An empty result array, as when the prompt is
        // cancelled, contains nothing denied, so it falls through to the launch.
        for (int aGrantResult : grantResults) {
            if (aGrantResult == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), "You need to give all permission to access app", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Maps each code back the way it was asked: PICK_GALLERY came from the camera button,
        // PICK_CAMERA from the gallery button.
        switch (requestCode) {
            case PICK_GALLERY:
                pickPhotoFromCamera();

                break;
            case PICK_CAMERA:
                pickPhotoFromGallery();

                break;
        }
    }
}
