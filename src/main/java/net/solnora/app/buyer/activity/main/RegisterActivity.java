/*
 * Collects a buyer's name, phone, email and password, checks them on the device and sends them to
 * buyerAccRegister. signup runs validate first and calls register only if every field passes.
 * showProgress disables the register button while the request is out. The server's status then
 * opens either a success dialog whose OK leads to LoginBuyerActivity or an error dialog that
 * leaves the form as it was.
 */
package net.solnora.app.buyer.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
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

public class RegisterActivity extends AppCompatActivity {

    private Context context;

    private ProgressDialog progressBar;
    /**
     * etPasswordRe is only compared in validate and is never sent.
     */
    private EditText etName, etEmail, etPassword, etPasswordRe, etNoHp;
    private Button btnRegister;
    private TextView tvLogin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        etName = findViewById(R.id.et_name);
        etNoHp = findViewById(R.id.et_no_hp);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etPasswordRe = findViewById(R.id.et_password_re);

        btnRegister = findViewById(R.id.btn_register);
        tvLogin = findViewById(R.id.tv_login);


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this activity means back from the login screen does not return to the
                // form.
                Intent intent = new Intent(getApplicationContext(), LoginBuyerActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * A failed validate leaves error marks on each bad field plus one generic dialog, and sends no
     * request.
     */
    public void signup() {

        if (!validate()) {
            onSignupFailed();
            return;
        }
        showProgress(true);

        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String noHp = etNoHp.getText().toString();
        String password = etPassword.getText().toString();

        // register takes the phone number before the email, the same order in which it passes them
        // to buyerAccRegister.
        register(name, noHp, email, password);

    }

    public void onSignupFailed() {
        // Re-enables the register button, although nothing was disabled yet on this path.
        showProgress(false);
        showErrorDialog("Input parameter tidak valid!");


    }


    /**
     * Checks every field without stopping at the first failure, so each bad field gets its own
     * error and a passing field has any old error cleared with setError(null). Values are not
     * trimmed, so spaces count toward the lengths.
     */
    public boolean validate() {
        boolean valid = true;

        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String noHp = etNoHp.getText().toString();
        String password = etPassword.getText().toString();
        String reEnterPassword = etPasswordRe.getText().toString();

        // At least 4 characters: "Ani" (3) fails, "Andi" (4) passes.
        if (name.isEmpty() || name.length() < 4) {
            etName.setError("minimal 4 karakter");
            valid = false;
        } else {
            etName.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("email tidak valid");
            valid = false;
        } else {
            etEmail.setError(null);
        }

        // Only the length is checked, not the characters: "12345678" passes and "1234567" fails.
        if (noHp.isEmpty() || noHp.length() < 8) {
            etNoHp.setError("masukkan no hp");
            valid = false;
        } else {
            etNoHp.setError(null);
        }

        // At least 6 characters: "abc12" (5) fails.
        if (password.isEmpty() || password.length() < 6) {
            etPassword.setError("minimal 6 karakter");
            valid = false;
        } else {
            etPassword.setError(null);
        }

        // Together with the rule above, an accepted password has at least 6 characters, typed the
        // same in both fields.
        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 4 || !(reEnterPassword.equals(password))) {
            etPasswordRe.setError("password tidak sama");
            valid = false;
        } else {
            etPasswordRe.setError(null);
        }

        return valid;
    }


    /**
     * Disabling the button while the request runs stops a second tap from sending a duplicate
     * registration.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnRegister.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnRegister.setEnabled(true);
            if (progressBar == null)
                return;
            if (progressBar.isShowing())
                progressBar.dismiss();
        }
    }

    private void register(String fullName, String noHp, String email, String password) {
        // signup has already shown the progress dialog, so this call leaves the same state.
        showProgress(true);

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerAccRegister(fullName, noHp, email, password);

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();

                // A null body, as Retrofit gives for a non-2xx response, ends in a toast with the
                // form kept.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean status = qres.getStatus();
                // Both dialogs show the server's own message; only its status decides which one
                // opens.
                if (status)
                    showSuccessDialog(qres.getMessage());
                else
                    showErrorDialog(qres.getMessage());
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * OK only dismisses, so the user stays on the form with every input kept for another try.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Kesalahan");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    /**
     * OK opens LoginBuyerActivity and finishes this activity, so back from the login screen does
     * not return to the filled-in form.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ad.dismiss();
                Intent i = new Intent(context, LoginBuyerActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
