/*
 * Lets a buyer ask the server to send a password-reset token to an email address. The button calls
 * signup, which checks the email against Android's email pattern, shows a blocking progress dialog
 * and hands the address to request. request enqueues the buyerReqToken call, and its callbacks
 * hide the progress and show a toast, an error dialog or a success dialog. Confirming the success
 * dialog opens ResetPassActivity and closes this screen, while the login link goes back to
 * LoginBuyerActivity. btnReq stays disabled while the progress dialog is up, so one tap produces
 * at most one pending request.
 */
package net.solnora.app.buyer.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReqTokenActivity extends AppCompatActivity {

    private Button btnReq;
    private EditText etEmail;
    private TextView tvLogin;
    private Context context;
    private ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_req_token);
        context = this;
        // The dialog is built once here and reused by every showProgress call;
        // setCancelable(false) stops the back key from hiding it while a call is still pending.
        this.progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        this.etEmail = findViewById(R.id.et_email);
        this.tvLogin = findViewById(R.id.tv_login);
        this.btnReq = findViewById(R.id.btn_req);

        this.btnReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signup();
            }
        });
        this.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() takes this screen off the back stack, so pressing back on the login
                // screen does not return here; the pending transition applies to this switch.
                Intent intent = new Intent(getApplicationContext(),LoginBuyerActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * A validation failure returns before any network call, so no request is sent; onSignupFailed
     * adds a general error dialog on top of the field marker that validate set.
     */
    public void signup() {
        if (!validate()) {
            onSignupFailed();
            return;
        }
        showProgress(true);
        String email = etEmail.getText().toString();
        request(email);
    }

    public void onSignupFailed() {
        showProgress(false);
        showErrorDialog("Input parameter tidak valid!");
    }

    public boolean validate() {
        boolean valid = true;
        String email = etEmail.getText().toString();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.etEmail.setError("email tidak valid");
            valid = false;
        } else {
            etEmail.setError(null);
        }

        return valid;
    }

    /**
     * Button state and dialog move together: showing disables btnReq so repeated taps cannot
     * enqueue a second call, and hiding re-enables it before the null check, so the button
     * recovers even without a dialog.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnReq.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnReq.setEnabled(true);
            if (progressBar == null) return;
            if (progressBar.isShowing()) progressBar.dismiss();
        }
    }

    private void request(String email) {
        // signup has already shown the progress, so this call keeps the button blocked even when
        // request is reached by another path.
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerReqToken(email);
        // enqueue returns at once and the call runs in the background; Retrofit on Android
        // delivers these callbacks on the main thread, so they can update views and dialogs
        // directly.
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                // body() is null when the HTTP status is not successful, so server errors end at
                // this toast. A parsed body is split on its status flag, and the server's own
                // message is shown in whichever dialog follows.
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean status = qres.getStatus();
                if (status) {
                    showSuccessDialog(qres.getMessage());
                }
                else {
                    showErrorDialog(qres.getMessage());
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Covers network failures and responses that could not be converted; the throwable
                // goes to the log and the user sees only a short generic toast.
                showProgress(false);
                Log.e("AppDebug", t.toString());
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The OK listener is attached after show() because it needs the AlertDialog that show()
     * returns in order to dismiss it. Since the dialog is not cancelable, that button is the only
     * way to close it.
     */
    private void showErrorDialog(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Kesalahan");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

    }

    /**
     * Uses the same layout as showErrorDialog, but OK also opens ResetPassActivity, where the
     * emailed token is entered, and finishes this screen.
     */
    private void showSuccessDialog(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                Intent i = new Intent(context, ResetPassActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
