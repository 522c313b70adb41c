/*
 * Collects a new address for the stored buyer and submits it to the API. The button handler trims
 * the four fields and checks them in order, reporting only the first empty one in an error dialog.
 * When all four are filled, it calls newContact. newContact disables the button and shows a
 * blocking dialog while the request runs, then reports the server's message through showDialog.
 * The success variant of that dialog closes the screen on OK, returning to whichever screen opened
 * it.
 */
package net.solnora.app.buyer.activity.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.tools.OnSingleClickListener;
import net.solnora.app.buyer.tools.QPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressListNewActivity extends AppCompatActivity {

    private Context context;
    /**
     * Rebuilt on every showDialog call, so only the latest builder is kept.
     */
    private AlertDialog.Builder dialog;
    private ProgressDialog progressBar;

    private Button btnNew;
    private EditText etName;
    private EditText etContactName;
    private EditText etContactNoHp;
    private EditText etContachAddress;

    private DataBuyer dataBuyer;
    private QPrefs qPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list_new);
        context = this;
        qPrefs = new QPrefs(context);
        dataBuyer = qPrefs.getDataBuyer();

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        btnNew = findViewById(R.id.btn_new);
        etName = findViewById(R.id.et_name);
        etContactName = findViewById(R.id.et_contact_name);
        etContactNoHp = findViewById(R.id.et_contact_no_hp);
        etContachAddress = findViewById(R.id.et_contact_address);

        btnNew.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Fields are trimmed first, so input made only of spaces counts as empty. For
                // example, a name of "   " becomes "" and triggers the first message.
                String name = etName.getText().toString().trim();
                String contactName = etContactName.getText().toString().trim();
                String contactNoHp = etContactNoHp.getText().toString().trim();
                String contactAddress = etContachAddress.getText().toString().trim();

                // Fields are checked in order and checking stops at the first empty one. The
                // request is sent only when all four fields are non-empty.
                if (name.equals("")) {
                    showDialog("Nama Alamat tidak boleh kosong!", false);
                } else if (contactName.equals("")) {
                    showDialog("Nama penerima tidak boleh kosong!", false);
                } else if (contactNoHp.equals("")) {
                    showDialog("Nomor hp penerima tidak boleh kosong!", false);
                } else if (contactAddress.equals("")) {
                    showDialog("Alamat penerima tidak boleh kosong!", false);
                } else {
                    String buyerId = dataBuyer.getId();
                    newContact(buyerId, name, contactName, contactNoHp, contactAddress);
                }
            }
        });
    }

    /**
     * Disabling the button while a request is pending stops a second tap from sending another add.
     * false re-enables the button before the null check, so it is re-enabled even when there is no
     * dialog.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnNew.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnNew.setEnabled(true);
            if (progressBar == null) return;
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Non-cancelable dialog with its own OK button, so back or outside taps don't close it.
     * isSuccess chooses the icon and title, and whether OK also finishes the activity.
     */
    private void showDialog(String message, final boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        if (isSuccess) {
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Informasi");
        } else {
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Kesalahan");
        }
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        // The listener is attached after show() because it needs the AlertDialog returned by
        // show() in order to dismiss it.
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                if (isSuccess) {
                    finish();
                }
            }
        });
    }

    /**
     * Sends all five values to the API. The outcome comes from the body's status flag rather than
     * from the HTTP status alone, and the server's message is shown either way.
     */
    private void newContact(String buyerId, String name, String contactName, String contactNoHp, String contactAddress) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerAddressAdd(buyerId, name, contactName, contactNoHp, contactAddress);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(@NonNull Call<QResponse> call, @NonNull Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // Retrofit gives a null body for a non-success status. Then only a toast appears,
                // and the form keeps its input so the user can try again.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                } else {
                    boolean status = qres.getStatus();
                    if (status) {
                        showDialog(qres.getMessage(), true);
                    } else {
                        showDialog(qres.getMessage(), false);
                    }
                }
            }

            // On a network or conversion failure, the button is re-enabled and the screen stays
            // open with the entered values.
            @Override
            public void onFailure(@NonNull Call<QResponse> call, @NonNull Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
