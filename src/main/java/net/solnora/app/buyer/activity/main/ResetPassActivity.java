/*
 * Lets a buyer set a new password from an email address, the token sent earlier and a password
 * typed twice. The button runs signup, which validates the fields and then calls request with
 * email, token and password. request enqueues buyerResetPass, and its callbacks hide the progress
 * and show a toast, an error dialog or a success dialog. Confirming the success dialog just
 * finishes this screen, and the login link goes to LoginBuyerActivity. Only the first password
 * field is sent; the second serves only for the equality check in validate.
 */
package net.solnora.app.buyer.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ResetPassActivity extends AppCompatActivity {

    private Button btnReq;
    private EditText etEmail, etPass1,etPass2, etToken;
    private TextView tvLogin;
    private Context context;
    private ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_reset_pass);
        context = this;
        // Built once and reused by showProgress; because it is not cancelable, the user cannot
        // dismiss it while the reset call is pending.
        this.progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        this.etEmail = findViewById(R.id.et_email);
        this.etToken = findViewById(R.id.et_token);
        this.etPass1 = findViewById(R.id.et_password);
        this.etPass2 = findViewById(R.id.et_password_re);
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
                // Finishing here means back from the login screen does not return to this form.
                Intent intent = new Intent(getApplicationContext(),LoginBuyerActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * The token is read as typed, and validate does not inspect it, so whether it is accepted
     * depends on the server's reply.
     */
    public void signup() {
        if (!validate()) {
            onSignupFailed();
            return;
        }
        showProgress(true);
        String email = etEmail.getText().toString();
        String password = etPass1.getText().toString();
        String token = etToken.getText().toString();
        // The argument order is email, token, password, matching request's parameters and the
        // order passed to buyerResetPass.
        request(email, token, password);
    }

    public void onSignupFailed() {
        showProgress(false);
        showErrorDialog("Input parameter tidak valid!");
    }

    /**
     * All three checks always run, even after one fails, so one tap marks every bad field at once:
     * for example, a malformed email together with a 5-character password flags both fields.
     */
    public boolean validate() {
        boolean valid = true;
        String email = etEmail.getText().toString();
        String password = etPass1.getText().toString();
        String reEnterPassword = etPass2.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.etEmail.setError("email tidak valid");
            valid = false;
        } else {
            etEmail.setError(null);
        }

        // Requires at least 6 characters: "abc12" (5) is rejected with "minimal 6 karakter", and
        // "abc123" passes.
        if (password.isEmpty() || password.length() < 6) {
            this.etPass1.setError("minimal 6 karakter");
            valid = false;
        } else {
            etPass1.setError(null);
        }

        // Together with the check above, a pair passes only when both entries are equal and at
        // least 6 characters long.
        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 4 || !(reEnterPassword.equals(password))) {
            this.etPass2.setError("password tidak sama");
            valid = false;
        } else {
            etPass2.setError(null);
        }

        return valid;
    }

    /**
     * Showing disables btnReq so a second reset cannot be enqueued while one is pending; hiding
     * re-enables it before the null check on the dialog.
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

    private void request(String email, String token, String password) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerResetPass(email, token, password);
        // The callbacks arrive on the main thread, so they can touch views directly; each path
        // first calls showProgress(false) so the form is usable again.
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                // Null when the HTTP status is not successful. Otherwise the status flag picks the
                // dialog, and both dialogs show the server's own message.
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
                // Network and conversion failures get only a generic toast; this screen does not
                // log the throwable.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * OK is wired after show() because dismissing needs the AlertDialog that show() returns; the
     * form stays open so the fields can be corrected and sent again.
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
     * Unlike the success dialog in ReqTokenActivity, OK here starts no new screen; it only
     * finishes this activity.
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
                finish();
            }
        });
    }
}
