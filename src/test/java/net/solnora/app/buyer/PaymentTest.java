package net.solnora.app.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import net.solnora.app.buyer.activity.group.ImageViewActivity;
import net.solnora.app.buyer.activity.item.ImagePickerActivity;
import net.solnora.app.buyer.activity.item.UploadPembayaranActivity;
import net.solnora.app.buyer.activity.main.ItemBuyerActivity;
import net.solnora.app.buyer.activity.main.MainBuyerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14 and 15: upload a payment proof and see it. Real pixels, so native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMediaBitmap.class)
public class PaymentTest extends StandInTest {

    /**
     * Set by openUpload so the first test can bring the list screen back to the front after the
     * upload closes and check its proof button.
     */
    private ItemBuyerActivity items;

    /** A JPEG of one colour with an EXIF orientation tag (1 upright, 6 turned 90 degrees). */
    private static byte[] jpeg(int width, int height, int orientation) {
        // Compresses a one-colour bitmap, then copies its first two bytes, an APP1 segment and the
        // rest, so the segment follows the JPEG start marker.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, plain);
        byte[] image = plain.toByteArray();
        byte[] exif = {'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(image, 0, 2);
        out.write(0xFF);
        out.write(0xE1);
        out.write(0);
        // The segment length counts its own two bytes as well: the table is 32 bytes, so 0 and
        // then 34 are written. A single low byte holds the length only while exif.length + 2 stays
        // under 256.
        out.write(exif.length + 2);
        out.write(exif, 0, exif.length);
        out.write(image, 2, image.length - 2);
        return out.toByteArray();
    }

    /** The seeded list at status 3, from the main screen to its payment screen. */
    private UploadPembayaranActivity openUpload() {
        // Status 3 is the one whose update button reads "KIRIM BUKTI PEMBAYARAN" and leads to the
        // upload screen.
        server.row("groups", "1").addProperty("status", 3);
        MainBuyerActivity main = loginToMain();
        list(main, R.id.rv_items).findViewHolderForAdapterPosition(0).itemView.performClick();
        items = next(main, ItemBuyerActivity.class);
        click(items, R.id.btn_update);
        return next(items, UploadPembayaranActivity.class);
    }

    /** The camera button, then camera (0) or gallery (1), answered with this photo. */
    private static void attach(UploadPembayaranActivity upload, int option, byte[] photo) throws IOException {
        // Both permissions are granted before the tap, so the click reaches the camera-or-gallery
        // dialog, whose item index is the option.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(upload, R.id.btn_camera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        ImagePickerActivity picker = next(upload, ImagePickerActivity.class);

        // The picker starts the capture or pick intent itself. The test reads that intent and
        // plays the other app's part.
        Intent asked = shadowOf(picker).getNextStartedActivity();
        Intent data = null;
        if (option == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For the camera, the photo goes to the Uri the picker passed as EXTRA_OUTPUT, and the
            // result carries no data.
            try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
                out.write(photo);
            }
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // For the gallery, the photo is written to a cache file whose Uri comes back as the
            // result's data.
            File file = new File(picker.getCacheDir(), "gallery.jpg");
            Files.write(file.toPath(), photo);
            data = new Intent().setData(Uri.fromFile(file));
        }
        // After the result, the picker must finish on its own. Its result is then handed on to the
        // upload screen.
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, data);
        settle();
        assertTrue(picker.isFinishing());
        returnResult(upload, picker);
    }

    private static void fill(UploadPembayaranActivity upload) {
        type(upload, R.id.et_bank_name, "BNI");
        type(upload, R.id.et_bank_consumer, "Dewi Lestari");
        type(upload, R.id.et_nominal, "100000");
    }

    @Test
    public void proofIsScaledTurnedUploadedAndShown() throws Exception {
        UploadPembayaranActivity upload = openUpload();
        // The bill shows the seeded list's total of 100.000. The bank labels start at the first
        // bank.
        assertEquals("Rp 100.000,00", text(upload, R.id.tv_tagihan));
        assertEquals("BCA", text(upload, R.id.tv_bank_name));
        ((Spinner) upload.findViewById(R.id.sp_bank)).setSelection(1);
        settle();
        assertEquals("BRI", text(upload, R.id.tv_bank_name));
        assertEquals("Siti Aminah", text(upload, R.id.tv_bank_receiver));
        assertEquals("0987654321", text(upload, R.id.tv_bank_no_rek));

        assertEquals("belum ada", text(upload, R.id.tv_lampiran));
        // A 2560 x 1280 photo tagged 6 turns to 1280 x 2560. The checks further down expect 640 x
        // 1280 stored, half of each side.
        attach(upload, 0, jpeg(2560, 1280, 6));
        assertEquals("ada", text(upload, R.id.tv_lampiran));
        fill(upload);
        click(upload, R.id.btn_upload);
        assertEquals("Bukti transfer telah berhasil dikirim. Terimakasih.", dialogMessage());
        // OK closes the dialog, and the upload screen finishes with it.
        dialogButton(R.id.btn_ok);
        assertTrue(upload.isFinishing());

        // The server's payment row holds both the chosen seller bank and the buyer's typed fields.
        JsonObject payment = server.row("payments", "1");
        assertEquals("BRI", payment.get("seller_bank").getAsString());
        assertEquals("0987654321", payment.get("seller_bank_no_rek").getAsString());
        assertEquals("BNI", payment.get("buyer_bank").getAsString());
        assertEquals("Dewi Lestari", payment.get("buyer_bank_name").getAsString());
        assertEquals("100000", payment.get("nominal").getAsString());
        // file_path is relative to the server URL. The stored proof is downloaded and decoded to
        // measure its pixels.
        String proof = server.url() + payment.get("file_path").getAsString();
        Bitmap stored;
        try (InputStream in = new URL(proof).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(640, stored.getWidth());
        assertEquals(1280, stored.getHeight());

        // Resuming the list screen reloads it. Now that a payment exists, its add button offers to
        // view the proof.
        comeBack(items);
        assertEquals("LIHAT BUKTI PEMBAYARAN", text(items, R.id.btn_add));
        click(items, R.id.btn_add);
        Intent view = shadowOf(items).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        // The view screen is started with the full proof URL as its "url" extra.
        assertEquals(proof, view.getStringExtra("url"));

        ImageView image = start(ImageViewActivity.class, view)
                .findViewById(R.id.iv_image);
        // The image arrives after the screen starts, so until waits for a drawable. Its height
        // matches the stored 1280.
        until(() -> image.getDrawable() != null);
        assertEquals(1280, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void uploadChecksStopItWithTheirOwnDialog() throws Exception {
        // With no banks on the server, the destination-account check fires even though every field
        // is filled.
        server.table("banks").clear();
        UploadPembayaranActivity upload = openUpload();
        fill(upload);
        click(upload, R.id.btn_upload);
        assertEquals("Rekening tujuan tidak boleh kosong!", dialogMessage());
        dialogButton(R.id.btn_ok);

        // reset brings the banks back. A fresh upload screen is opened, since the old one is not
        // reused.
        server.reset();
        upload = openUpload();
        // With empty fields, the parameter check comes before the photo check.
        click(upload, R.id.btn_upload);
        assertEquals("Parameter tidak boleh kosong!", dialogMessage());
        dialogButton(R.id.btn_ok);

        fill(upload);
        click(upload, R.id.btn_upload);
        assertEquals("Silahkan foto bukti pembayaran!", dialogMessage());
        dialogButton(R.id.btn_ok);

        // A 5 x 5 gallery pick is attached, shown as "ada", but refused as too small. No payment
        // row is written by any of the refused uploads.
        attach(upload, 1, jpeg(5, 5, 1));
        assertEquals("ada", text(upload, R.id.tv_lampiran));
        click(upload, R.id.btn_upload);
        assertEquals("Ukuran foto terlalu kecil!", dialogMessage());
        assertEquals(0, server.table("payments").size());
    }

    @Test
    public void cancelledPickLeavesTheProofMissing() {
        UploadPembayaranActivity upload = openUpload();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(upload, R.id.btn_camera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ImagePickerActivity picker = next(upload, ImagePickerActivity.class);
        // The pick request is answered with RESULT_CANCELED and no data.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(picker.isFinishing());
        // The picker passes the cancel on as its own result, so the upload screen keeps "belum
        // ada".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult(upload, picker);
        assertEquals("belum ada", text(upload, R.id.tv_lampiran));
    }
}
