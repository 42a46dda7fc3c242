package telratra.crete.threphotoeditorphotoinhole.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import telratra.crete.threphotoeditorphotoinhole.R;
import telratra.crete.threphotoeditorphotoinhole.utils.BitmapUtils;

/**
 * Rebuilds the editor's cut-out from the photo, the traced paths and the crop rectangle, shows it
 * and saves it as a creation.
 */
public class ROX_PHOTOIN_HOLE_PreviewActivity extends Activity {
    /**
     * The crop rectangle, in the editor's scaled-photo coordinates. DrawView publishes it when a
     * selection stroke ends and zeroes it when a new one starts.
     */
    public static int x, y, width, height;

    private ImageView img_cut_out;
    private TextView txt_header;
    private Bitmap cutOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_photoin_hole_activity_preview);

        txt_header = (TextView)findViewById(R.id.txt_header);
        txt_header.setTypeface(Typeface.createFromAsset(getAssets(), "montserratregular0.ttf"));

        Intent intent = getIntent();
        cutOut = getCutOut(intent.getStringExtra("path"), intent.getIntExtra("width", 0), intent.getIntExtra("height", 0), intent.getIntExtra("strokeWidth", 0));
        img_cut_out = (ImageView)findViewById(R.id.img_cut_out);
        img_cut_out.setImageBitmap(cutOut);

        findViewById(R.id.img_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
                dir.mkdirs();
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    cutOut.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(ROX_PHOTOIN_HOLE_PreviewActivity.this, ROX_PHOTOIN_HOLE_PreviewShareActivity.class);
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("fromCreation", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The editor's View result (photo in its EXIF orientation, scaled to the editor's size, cropped
     * to the selection, erase strokes cleared), cut to the crop rectangle. A selection that was
     * only a tap has an empty rectangle, and the whole cut-out is kept then.
     */
    private Bitmap getCutOut(String photoPath, int imageWidth, int imageHeight, int strokeWidth) {
        Bitmap bm = BitmapFactory.decodeFile(photoPath);
        int ort = 0;
        try {
            ort = new ExifInterface(photoPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degrees = ort == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : ort == ExifInterface.ORIENTATION_ROTATE_270 ? 270
                : ort == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }

        bm = Bitmap.createScaledBitmap(bm, imageWidth, imageHeight, true);
        bm = BitmapUtils.getCroppedErasedBitmap(BitmapUtils.getCroppedBitmap(bm, ROX_PHOTOIN_HOLE_EditActivity.path), ROX_PHOTOIN_HOLE_EditActivity.erasePath, strokeWidth);
        if (width > 0 && height > 0) {
            bm = Bitmap.createBitmap(bm, x, y, width, height);
        }
        return bm;
    }
}
