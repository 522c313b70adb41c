/*
 * Login screen for the buyer app, which also shows which seller's shop the buyer is buying from.
 * On start it reads the stored seller from QPrefs: if a seller id is set but its cached data is
 * empty, it fetches the seller record from the server and uses the shop name as the title. Login
 * checks the inputs, the network and that a seller is chosen, saves or clears the username, then
 * posts the credentials with Retrofit. On success it stores the buyer data and replaces itself
 * with MainBuyerActivity. A single progress dialog is shown before each request and dismissed in
 * every callback path.
 */
package net.solnora.app.buyer.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.tools.OnSingleClickListener;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.QTools;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared state lives in QPrefs (seller id, seller data, username, buyer data), so the title and
 * the login checks always read the latest stored seller rather than values kept in fields.
 */
public class LoginBuyerActivity extends AppCompatActivity {
    private static final String TAG = "AkhAl";
    private static final int REQUEST_SIGNUP = 0;
    private TextView tvTitle, tvRegister, tvForgot, tvVersion;
    private EditText etUser;
    private EditText etPwd;
    private Button btnLogin, btnToko;
    private CheckBox cbPwd, cbSaveUsername;
    /**
     * Set to this activity in onCreate; used by the dialogs, toasts and intents, including inside
     * the async callbacks.
     */
    private Context context;
    private QPrefs qPrefs;
    /**
     * Created once in onCreate and reused by showProgress for every request.
     */
    private ProgressDialog progressBar;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches STARTED. The callback ignores the result code and data and re-reads
     * QPrefs, so the title updates only if a seller id is stored after TokoActivity returns.
     */
    ActivityResultLauncher<Intent> startActivitySeller = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (!qPrefs.getSellerId().equals("")) {
                        String title = qPrefs.getDataSeller().getTokoName();
                        tvTitle.setText(title);
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so the activity is not recreated by rotation while a request or
        // dialog is open.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_buyer_login);

        // Keeps the keyboard from opening automatically when the screen first appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;
        qPrefs = new QPrefs(context);
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        // Non-cancelable so the user cannot dismiss the spinner while a request is still in
        // flight.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        tvTitle = findViewById(R.id.tv_title);
        tvVersion = findViewById(R.id.tv_version);
        cbPwd = findViewById(R.id.cb_password);
        cbSaveUsername = findViewById(R.id.cb_save_username);
        etUser = findViewById(R.id.input_email);
        etPwd = findViewById(R.id.input_password);
        btnLogin = findViewById(R.id.btn_login);
        btnToko = findViewById(R.id.btn_toko);
        tvRegister = findViewById(R.id.tv_register);
        tvForgot = findViewById(R.id.tv_forgot);

        btnLogin.setOnClickListener(
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The spinner is shown before login(). Every early return in login() and
                        // both Retrofit callbacks hide it again.
                        showProgress(true);
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        login();
                    }
                }
        );


        btnToko.setOnClickListener(
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        Intent i = new Intent(context, TokoActivity.class);
                        // Launched through the result launcher so the title can refresh from the
                        // newly chosen seller when TokoActivity finishes.
                        startActivitySeller.launch(i);
                    }
                }
        );


        tvRegister.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start the Signup activity
                        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
        );


        tvForgot.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start the token request activity
                        Intent intent = new Intent(getApplicationContext(), ReqTokenActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
        );


        cbPwd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked shows the password as plain text. Unchecked restores the masked
                        // dots.
                        if(cbPwd.isChecked()){
                            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //show
                        }else{
                            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); //hide
                        }
                    }
                }
        );

        // The same literal is sent to the server as versionName in login(), so the two must change
        // together.
        String versionName = "B.1.2.2";
        tvVersion.setText("Version "+versionName);

        DataSeller seller = qPrefs.getDataSeller();
        // Cached seller data is missing, so it is requested from the server. getDataSeller itself
        // returns early when no seller id is stored either.
        if(seller.getId().equals("")){
            //get seller data
            getDataSeller();
        }else{
            //show toko name
            tvTitle.setText(seller.getTokoName());
        }

        // Runs after the branch above and overrides any title with the default one when no seller
        // is chosen. A title from getDataSeller arrives later, asynchronously.
        if(qPrefs.getSellerId().equals("")){
            //no seller selected
            tvTitle.setText("Kantong Belanja");
        }


        //show saved username
        etUser.setText(qPrefs.getUsername());
    }

    /**
     * Fetches the seller record for the stored id. It shows the spinner, and on a response sets
     * the title from toko_name and caches the record with setDataSeller.
     */
    public void getDataSeller(){
        String sellerId = qPrefs.getSellerId();
        if(sellerId.equals("")){
            return;
        }

        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerData(sellerId);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A null body (for example, a non-2xx response that Retrofit does not convert) is
                // reported with a toast and nothing is cached.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject data = qres.getData();

                // The title is only changed when the object has at least one key. If toko_name is
                // missing, the JSONException is swallowed and the title stays as it was.
                if(data.length() > 0){
                    try {
                        tvTitle.setText(data.getString("toko_name"));
                    } catch (JSONException e) {
                    }
                }

                // Stored whether or not it is empty, so an empty record here leaves the onCreate
                // check seeing an empty id again on the next start.
                qPrefs.setDataSeller(data);
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs three local checks in order (input, network, seller chosen). Each failure hides the
     * spinner and returns before any request is made.
     */
    public void login() {
        if (!validate()) {
            onLoginFailed();
            showProgress(false);
            return;
        }

        if(!QTools.isNetworkAvailable(context)){
            showErrorDialog("Tidak ada koneksi internet.\nSilahkan coba lagi!", null);
            showProgress(false);
            return;
        }

        // The title is reset too, so the screen matches the missing seller when the error dialog
        // appears.
        if(qPrefs.getSellerId().equals("")){
            tvTitle.setText("Kantong Belanja");
            showErrorDialog("Anda belum memilih lapak penjual! Silahkan tekan tombol pilih untuk memilih lapak penjual.", null);
            showProgress(false);
            return;
        }

        String username = etUser.getText().toString();
        String password = etPwd.getText().toString();
        String versionName = "B.1.2.2";
        int versionCode = 1;

        // The username is saved or cleared before the request, so the choice sticks even if the
        // login then fails.
        if(cbSaveUsername.isChecked()){
            qPrefs.setUsername(username);
        }else{
            qPrefs.clearUsername();
        }

        //Call API
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerLogin(username, password, versionName, versionCode);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if(qres == null){
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject data = qres.getData();

                boolean status = qres.getStatus();
                // The server reports a rejected login through status=false with a message. That
                // message is shown as-is in the error dialog.
                if(!status){
                    showErrorDialog(qres.getMessage(), null);
                    return;
                }

                // finish() after starting MainBuyerActivity removes the login screen from the back
                // stack.
                qPrefs.setDataBuyer(data);
                Intent i = new Intent(context, MainBuyerActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Log.e("AkhAl", t.toString());
                showErrorDialog("Unknown error!", null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of destroying this activity.
        moveTaskToBack(true);
    }

    public void onLoginFailed() {
        btnLogin.setEnabled(true);
    }

    /**
     * Sets or clears the field errors on both inputs on every call, so stale errors disappear once
     * fixed. A password needs at least 4 characters: "abc" fails, "abcd" passes. Both failures
     * share the "empty" message.
     */
    public boolean validate() {
        boolean valid = true;

        String email = etUser.getText().toString();
        String password = etPwd.getText().toString();

        if (email.isEmpty()) {
            etUser.setError("Username tidak boleh kosong!");
            valid = false;
        } else {
            etUser.setError(null);
        }

        if (password.isEmpty() || password.length() < 4) {
            etPwd.setError("Password tidak boleh kosong!");
            valid = false;
        } else {
            etPwd.setError(null);
        }

        return valid;
    }

    /**
     * Show always calls show(). Hide does nothing when the dialog is null or already hidden, so
     * repeated hides are harmless.
     */
    private void showProgress(final boolean show) {
        if(show){
            if(progressBar != null){
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }else{
            if(progressBar == null){
                return;
            }else if(progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
    }

    /**
     * Error dialog built from a custom one-button layout. Because it is non-cancelable, the
     * layout's OK button is the only way to close it.
     */
    private void showErrorDialog(String message, final String activity){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a non-null activity argument, OK also restarts this login screen
                        // and finishes the current instance. With null, it only closes the dialog.
                        if(activity != null){
                            ad.dismiss();
                            Intent intent = new Intent(context, LoginBuyerActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            ad.dismiss();
                        }
                    }
                }
        );
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key release asks for confirmation in a two-button dialog. "Ya" closes this activity
        // with finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_info_2button, null);
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Anda yakin ingin keluar?");
            TextView tvInfoMessage = dialogView.findViewById(R.id.tv_info);
            tvInfoMessage.setText("Klik Ya untuk keluar");

            Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            Button btnOk = dialogView.findViewById(R.id.btn_ok);

            final AlertDialog ad = dialog.show();

            btnCancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                        }
                    }
            );


            btnOk.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                            finish();
                        }
                    }

            );

            // False is returned here and for every other key.
            return false;
        }

        return false;
    }
}
