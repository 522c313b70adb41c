/*
 * Runs as a short-lived relay: onCreate launches the camera or the gallery once, onActivityResult
 * turns the answer into this activity's result and finishes, and deliver does the work in between.
 * deliver reads the EXIF orientation and the pixels through two separate streams on the same Uri,
 * may shrink the bitmap, and rewrites it as a new JPEG in the cache folder "images", whose file
 * Uri becomes the result. showImagePickerOptions is a static helper that a caller runs before
 * starting this activity, to let the user choose between camera and gallery.
 */
package net.solnora.app.buyer.activity.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera ("image_picker_option" 0) or picks one from the gallery (1),
 * scales it to "max_width" x "max_height" when "set_bitmap_max_width_height" is set, and returns
 * RESULT_OK with the image's Uri in "path" and its EXIF rotation in degrees in "rotate", or
 * RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Callback for showImagePickerOptions; each tap on a dialog item runs exactly one of the two
     * methods.
     */
    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;

    /**
     * The cache subfolder "images". It is set in onCreate and is used both for the camera's output
     * file and for each delivered copy.
     */
    private File folder;

    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ambil gambar dari");
        builder.setItems(new String[]{"Kamera", "Galeri"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is "Kamera"; any other index, which here can only be 1, goes to the
                // gallery callback.
                if (which == 0) {
                    listener.onTakeCameraSelected();
                } else {
                    listener.onChooseGallerySelected();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FileProvider in the manifest shares this folder with the camera.
        folder = new File(getCacheDir(), "images");
        // Creates the folder if needed; the boolean that mkdirs returns is not checked.
        folder.mkdirs();

        // Launch only on a fresh start. After a recreation the camera or gallery request is
        // already pending, and launching it again would open a second picker.
        if (savedInstanceState == null) {
            // Any value other than 0, including the -1 default when the extra is absent, picks the
            // gallery.
            if (getIntent().getIntExtra("image_picker_option", -1) == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the photo into camera.jpg through a content Uri from the
                // FileProvider, so the image comes back in that file and not in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", new File(folder, "camera.jpg")));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled is set first, so any path that does not reach the end of deliver still reports
        // cancellation: the user backing out, or an IOException.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK) {
            // For the camera, the file that the camera app wrote is read back. For the gallery,
            // the chosen item's Uri arrives in data.
            Uri source = requestCode == REQUEST_IMAGE_CAPTURE
                    ? Uri.fromFile(new File(folder, "camera.jpg")) : data.getData();
            try {
                deliver(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void deliver(Uri source) throws IOException {
        int rotate;
        // ExifInterface consumes the stream, so the orientation and the pixels are read through
        // two separate opens of the same Uri. Orientations other than the three plain rotations,
        // flips included, give 0.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rotate = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }

        Intent intent = getIntent();
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            int maxWidth = intent.getIntExtra("max_width", bitmap.getWidth());
            int maxHeight = intent.getIntExtra("max_height", bitmap.getHeight());
            // One ratio for both sides keeps the aspect ratio. Example: a 4000 x 3000 photo with a
            // maximum of 1000 x 1000 gives min(0.25, 0.333) = 0.25 and a 1000 x 750 result. A
            // ratio of 1 or more leaves the bitmap as it is, so small images are never enlarged. A
            // missing maximum falls back to the bitmap's own size, which gives a ratio of 1 on
            // that side.
            float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (ratio < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                        Math.round(bitmap.getHeight() * ratio), true);
            }
        }

        // The timestamp name gives each delivery its own file in the same folder. The pixels are
        // saved unrotated, and the rotation travels separately in the "rotate" extra.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent result = new Intent();
        result.putExtra("path", Uri.fromFile(file));
        result.putExtra("rotate", rotate);
        setResult(RESULT_OK, result);
    }
}
