/*
 * Decoding runs on a plain background thread. The bitmap, or null on any failure, is then passed
 * through runOnUiThread, which sets it on the image view or shows a short toast instead. The view
 * is only touched on the main thread.
 */
package net.solnora.app.buyer.activity.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.solnora.app.buyer.R;

/**
 * Shows the image found at the "url" extra, loaded off the main thread.
 */
public class ImageViewActivity extends AppCompatActivity {

    private ImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ivImage = findViewById(R.id.iv_image);

        final String url = getIntent().getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A read failure is caught and leaves bitmap null. BitmapFactory also returns null
                // for data it cannot decode, so both cases end in the toast branch.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable can only capture
                // effectively final values, and bitmap is assigned inside the try.
                final Bitmap image = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (image == null) {
                            Toast.makeText(ImageViewActivity.this, "Gambar tidak dapat dimuat!", Toast.LENGTH_SHORT).show();
                        } else {
                            ivImage.setImageBitmap(image);
                        }
                    }
                });
            }
        }).start();
    }
}
