/*
 * Lets a buyer send proof of a bank transfer. It loads a list of bank accounts for the stored
 * DataSeller id into a spinner, and choosing an entry fills the destination account fields. The
 * user then attaches a photo through ImagePickerActivity, and uploadBukti checks the form, shrinks
 * and rotates the image, and posts it as Base64 through ApiInterface.buyerPayment.
 * onActivityResult and uploadBukti share gambarDua and angle, while getBank and the spinner
 * listener share banks. The upload succeeds only after the bank list has loaded, an account is
 * selected and an image is attached.
 */
package net.solnora.app.buyer.activity.item;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.Bank;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.tools.QFormat;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.QTools;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadPembayaranActivity extends AppCompatActivity {

    private EditText etNominal, etBank, etBankConsumer;
    private Spinner spBank;
    private TextView tvTagihan, tvLampiran, tvBankName, tvBankReceiver, tvBankNoRek;
    private ProgressDialog progressBar;
    private Button btnUpload, btnCamera, btnRelaod;
    private LinearLayout llMain, llNoInternet;

    private Context context;
    private QPrefs qPrefs;
    private DataSeller dataSeller;
    private TextView tvTunggu;
    /**
     * The attached image, or null when there is none; uploadBukti refuses to send while it is
     * null, and showUploadInfo clears it after a successful send.
     */
    private Bitmap gambarDua;
    /**
     * Bill amount from the intent extras, used only for the tvTagihan display; uploadBukti sends
     * the amount typed into etNominal instead.
     */
    private double nominal;
    /**
     * Taken from the intent extras and passed unchanged to buyerPayment; they stay null when the
     * activity starts without extras.
     */
    private String groupId, sellerId, buyerId;
    /**
     * Rotation in degrees returned by the picker under "rotate"; uploadBukti rotates only when it
     * is non-zero.
     */
    private int angle;

    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int REQUEST_GALLERY = 1889;
    /**
     * onActivityResult acts only on this request code, and both picker launches use it.
     */
    public static final int REQUEST_IMAGE = 100;
    private static final int REQUEST_CAMERA = 1888;

    /**
     * Parallel to banks: spinner position i shows nameBanks.get(i) and selects banks.get(i).
     */
    List<String> nameBanks;
    List<Bank> banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_pembayaran);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getDouble returns 0 when "nominal" is absent, so the displayed bill is zero in that
            // case too.
            nominal = extras.getDouble("nominal");
            groupId = extras.getString("group_id");
            sellerId = extras.getString("seller_id");
            buyerId = extras.getString("buyer_id");
        } else {
            nominal = 0;
        }

        context = UploadPembayaranActivity.this;
        qPrefs = new QPrefs(context);
        // Non-cancelable, so a back press cannot hide the indicator while a request is still
        // pending.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        // Read once here; getBank and initView both use its id for the bank request.
        dataSeller = qPrefs.getDataSeller();

        tvTagihan = findViewById(R.id.tv_tagihan);
        tvLampiran = findViewById(R.id.tv_lampiran);
        etNominal = findViewById(R.id.et_nominal);
        etBank = findViewById(R.id.et_bank_name);
        etBankConsumer = findViewById(R.id.et_bank_consumer);
        spBank = findViewById(R.id.sp_bank);
        btnUpload = findViewById(R.id.btn_upload);
        btnCamera = findViewById(R.id.btn_camera);
        btnRelaod = findViewById(R.id.btn_reload);
        llMain = findViewById(R.id.ll_main);
        llNoInternet = findViewById(R.id.ll_no_internet);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBankReceiver = findViewById(R.id.tv_bank_receiver);
        tvBankNoRek = findViewById(R.id.tv_bank_no_rek);

        tvTagihan.setText(QFormat.rupiah(nominal));
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                onProfileImageClick();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Checked before uploadBukti, so no request is built while offline; the error
                // dialog is shown instead.
                if (QTools.isNetworkAvailable(context)) {
                    uploadBukti();
                } else {
                    showErrorDialog("Tidak ada koneksi internet.\nSilahkan coba lagi!");
                }
            }
        });

        // Reload reruns initView, which swaps between the main and offline layouts and refetches
        // banks when online.
        btnRelaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
            }
        });

        // Starts as "belum ada" to match gambarDua being null before any image is picked.
        tvLampiran.setText("belum ada");

        // Created empty before the listener is attached, so a selection that arrives before
        // getBank answers sees size zero and changes nothing.
        banks = new ArrayList<>();
        nameBanks = new ArrayList<>();
        spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only a position that exists in banks updates the three account TextViews;
                // uploadBukti later reads those TextViews as the destination account.
                if (banks.size() > position) {
                    Log.e("AkhAl", banks.get(position).getBankName());
                    tvBankName.setText(banks.get(position).getBankName());
                    tvBankReceiver.setText(banks.get(position).getReceiver());
                    tvBankNoRek.setText(banks.get(position).getBankNoRek());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // When isKeyboardConnected is true, the input type is set to TYPE_NULL; clicking the field
        // then makes it focusable and shows the cursor.
        if (isKeyboardConnected(context)) {
            etNominal.setInputType(InputType.TYPE_NULL);
            etNominal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etNominal.setFocusable(true);
                    etNominal.setCursorVisible(true);
                }
            });
        }

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is cleared at once; initView shows no indicator of its own
                // while the bank request runs.
                swipeRefreshLayout.setRefreshing(false);
                initView();
            }
        });

        // The first load skips the network check that initView does; an offline failure ends in
        // getBank's onFailure toast.
        getBank(dataSeller.getId());
    }

    /**
     * Reads cf.navigation, not cf.keyboard. It returns true only for DPAD, TRACKBALL or WHEEL
     * navigation, and false for any other value, including undefined or no navigation.
     */
    private boolean isKeyboardConnected(Context ctx) {
        boolean hasKeyboard = false;
        Configuration cf = ctx.getResources().getConfiguration();
        if (cf.navigation == Configuration.NAVIGATION_DPAD ||
                cf.navigation == Configuration.NAVIGATION_TRACKBALL ||
                cf.navigation == Configuration.NAVIGATION_WHEEL) {
            hasKeyboard = true;
        }
        return hasKeyboard;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } else {
                Toast.makeText(context, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick changes nothing here, so any earlier attachment and angle
        // stay in place.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {

            // The picker returns the image Uri under "path" and the rotation under "rotate", which
            // defaults to 0 when missing.
            Uri uri = data.getParcelableExtra("path");
            angle = data.getIntExtra("rotate", 0);
            try {
                // If loading throws, the earlier attachment is dropped too, so no wrong proof is
                // sent.
                gambarDua = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                // The label follows the loaded bitmap, so it reads "ada" only when gambarDua is
                // non-null.
                if(gambarDua == null) {
                    tvLampiran.setText("belum ada");
                } else {
                    tvLampiran.setText("ada");
                }
            } catch (IOException e) {
                e.printStackTrace();
                gambarDua = null;
                tvLampiran.setText("belum ada");
            }
        }
    }

    private void dispatchGalleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(pickPhoto, REQUEST_GALLERY);
    }

    String mCurrentPhotoPath;

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void uploadBukti() {
        // The progress indicator is shown first, so each early return below must hide it again.
        showProgress(true);
        final String buyerBank = etBank.getText().toString().trim();
        final String buyerBankName = etBankConsumer.getText().toString().trim();
        // This local string shadows the nominal field; the typed text, not the amount from the
        // intent, is what buyerPayment receives.
        final String nominal = etNominal.getText().toString().trim();
        final String sellerBank = tvBankName.getText().toString().trim();
        final String sellerBankName = tvBankReceiver.getText().toString().trim();
        final String sellerBankNoRek = tvBankNoRek.getText().toString().trim();

        if(buyerBank.isEmpty() || buyerBankName.isEmpty() || nominal.isEmpty()) {
            showErrorDialog("Parameter tidak boleh kosong!");
            showProgress(false);
            return;
        }
        // These TextViews stay empty until a spinner selection fills them, so an empty bank list
        // or a failed bank request stops the upload here.
        if(sellerBank.isEmpty() || sellerBankName.isEmpty() || sellerBankNoRek.isEmpty()) {
            showErrorDialog("Rekening tujuan tidak boleh kosong!");
            showProgress(false);
            return;
        }

        if(gambarDua == null) {
            showErrorDialog("Silahkan foto bukti pembayaran!");
            showProgress(false);
            return;
        }

        // Caps the longer side at 1280 and keeps the aspect ratio. For example, 4000x3000 gives
        // scale 3.125 and becomes 1280x960, and 1281x720 becomes 1280x719 because the int cast
        // truncates 719.4.
        int widshop = gambarDua.getWidth();
        int heishop = gambarDua.getHeight();

        int max = Math.max(widshop, heishop);

        if (max > 1280) {
            float scale = max/1280f;
            widshop = (int) (widshop / scale);
            heishop = (int) (heishop / scale);
        }

        Bitmap newBitMap;
        // Scaling happens before rotation, so the matrix works on the smaller bitmap; at 90
        // degrees, a 1280x960 scaled image becomes 960x1280.
        if(angle != 0){
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            Bitmap resized = Bitmap.createScaledBitmap(gambarDua, widshop, heishop, false);
            newBitMap = Bitmap.createBitmap(resized,0,0,resized.getWidth(),resized.getHeight(),matrix,true);

        }else{
            Bitmap resized = Bitmap.createScaledBitmap(gambarDua, widshop, heishop, false);
            newBitMap = resized;
        }

        // Checks the scaled size before rotation; for example, 2000x12 scales by 1.5625 to 1280x7
        // and is rejected.
        if(widshop < 10 || heishop < 10) {
            showErrorDialog("Ukuran foto terlalu kecil!");
            showProgress(false);
            return;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is encoded at JPEG quality 100, and Base64.DEFAULT wraps the output with line
        // breaks, so the server receives a multi-line string.
        newBitMap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();

        final String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        final String imgname = String.valueOf(Calendar.getInstance().getTimeInMillis());

        Log.e("AkhAl", encodedImage);
        Log.e("AkhAl", imgname);
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        // Arguments are positional, so they must keep the order buyerPayment declares: ids,
        // destination bank, account name and number, then payer bank, payer name, the typed amount
        // and the image.
        Call<QResponse> call = apiInterface.buyerPayment(groupId, sellerId, buyerId,
                sellerBank, sellerBankName, sellerBankNoRek, buyerBank,
                buyerBankName, nominal, encodedImage);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // The indicator is hidden before the body is read, so it closes on every response,
                // including error responses.
                showProgress(false);
                QResponse qres = response.body();
                // Retrofit gives a null body for non-2xx responses or an empty body, and that case
                // shows the fixed error toast.
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                } else {
                    boolean status = qres.getStatus();
                    // Only a true status opens the success dialog; otherwise the server's own
                    // message is shown.
                    if(status) {
                        showUploadInfo();
                    } else {
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Network or conversion errors reach here; gambarDua and the form are kept, so the
                // user can retry.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Non-cancelable, so only the layout's btn_ok closes it. The listener is attached after show()
     * because it needs the AlertDialog that show() returns.
     */
    private void showErrorDialog(String strError) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");

        TextView tvInfo = view.findViewById(R.id.tv_info);
        tvInfo.setText(strError);
        Button btnOk = view.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Same single-button layout as showErrorDialog, but its button also resets the attachment,
     * spinner and amount before finish() closes the activity.
     */
    private void showUploadInfo() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");

        TextView tvInfo = view.findViewById(R.id.tv_info);
        tvInfo.setText("Bukti transfer telah berhasil dikirim. Terimakasih.");
        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setText("Selesai");
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                gambarDua = null;
                spBank.setSelection(0);
                etNominal.setText("");

                finish();
            }
        });
    }

    /**
     * Asks for CAMERA and WRITE_EXTERNAL_STORAGE together. The picker opens only if both are
     * granted, and the settings dialog opens if either is permanently denied. A plain denial does
     * nothing, and the user must tap again.
     */
    void onProfileImageClick() {
        Log.e("AkhAl", "yoooooo ");
        Dexter.withActivity(UploadPembayaranActivity.this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Log.e("AkhAl", "ccccc");
                            showImagePickerOptions();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Log.e("AkhAl", "bbbbb");
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        Log.e("AkhAl", "aaaaa");
                        // Continues straight to the system prompt without showing any rationale of
                        // its own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Its only action that leaves the app is openSettings.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();

    }

    private void showImagePickerOptions() {
        // Both choices open ImagePickerActivity with REQUEST_IMAGE, so either one ends in
        // onActivityResult.
        ImagePickerActivity.showImagePickerOptions(context, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // onActivityResult ignores request code 101, so returning from settings does not retry the
        // permission check; the user taps the camera button again.
        startActivityForResult(intent, 101);
    }

    /**
     * Launching image picker to choose image from gallery
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        // Option 1 passes no size limit, so gallery images depend on the 1280 cap in uploadBukti.
        intent.putExtra("image_picker_option", 1);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Launching camera app to capture image
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        // The same 1280 bound that uploadBukti applies to the longer side.
        intent.putExtra("max_width", 1280);
        intent.putExtra("max_height", 1280);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Safe to call twice: show on an open dialog keeps it open, and hide dismisses only when the
     * dialog is showing.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if(progressBar == null) return;
            if (progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
    }

    /**
     * When online, the main layout is restored before the bank list is refetched; when offline,
     * only the offline layout is shown.
     */
    private void initView() {
        boolean isOnline = QTools.isNetworkAvailable(context);
        if (isOnline) {
            setNoInternet(false);

            getBank(dataSeller.getId());
        } else {
            setNoInternet(true);
        }
    }

    /**
     * The two layouts are always in opposite visibility, so exactly one of them is on screen.
     */
    private void setNoInternet(boolean status) {
        if (status) {
            llMain.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        } else {
            llMain.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
        }
    }

    private void getBank(String sellerId) {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        // The request uses dataSeller.getId() and not the parameter; both callers pass that same
        // value.
        Call<QResponse> call = apiInterface.sellerBankList(dataSeller.getId());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // onCreate calls getBank without showing progress; hiding is harmless then because
                // showProgress(false) dismisses only a showing dialog.
                showProgress(false);
                QResponse qres = response.body();
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray datas = qres.getDatas();
                    Log.e("AkhAl", "bank: " + datas.toString());
                    // New lists replace the old ones instead of clearing them, and the spinner
                    // listener reads the fields, so it sees the fresh data.
                    banks = new ArrayList<>();
                    nameBanks = new ArrayList<>();
                    for(int i=0;i<datas.length();i++) {

                        // A malformed entry throws before either add, so it is left out of both
                        // lists and their indices stay aligned.
                        try {
                            Bank qbank = new Bank();
                            qbank.set(datas.getJSONObject(i));
                            banks.add(qbank);
                            nameBanks.add(qbank.getBankName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Building a new adapter replaces the old entries; the payee TextViews change
                    // only when the listener reports a selection.
                    ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, nameBanks);
                    spBank.setAdapter(bankAdapter);

                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // The spinner keeps its previous adapter, so an earlier list stays usable after a
                // failed reload.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
