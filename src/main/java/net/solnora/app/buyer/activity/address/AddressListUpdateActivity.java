/*
 * Lets the buyer edit one saved address. The address id, name, recipient name, phone, street
 * address and default flag come in as intent extras and prefill the form. On the update button,
 * the four trimmed text fields are checked in order, and the first empty one is reported in an
 * error dialog. Otherwise the signed-in buyer's id, read from QPrefs in onCreate, is sent with the
 * edits to the buyerAddressUpdate endpoint. showProgress disables the button and shows the spinner
 * while the request runs. The server's message is shown through showDialog, whose OK button closes
 * the screen only after a successful update.
 */
package net.solnora.app.buyer.activity.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.tools.OnSingleClickListener;
import net.solnora.app.buyer.tools.QPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressListUpdateActivity extends AppCompatActivity {

    private Context context;
    private QPrefs qPrefs;
    private EditText etName, etContactName, etContactNoHp, etContactAddress;
    private Button btnUpdate;
    private DataBuyer dataBuyer;
    /**
     * Default flag taken from the extras and sent back unchanged, because the form has no field
     * for it; getInt yields 0 when the key is missing.
     */
    private int isDefault;
    private AlertDialog.Builder dialog;
    private ProgressDialog progressBar;

    /**
     * Initial values from the intent. The click handler shadows name and the contact fields with
     * locals read from the form, so these copies only prefill the inputs.
     */
    private String addressId, name, contactName, contactNoHp, contactAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list_update);

        context = this;
        qPrefs = new QPrefs(context);
        // Loaded once; its id is read on every update click.
        dataBuyer = qPrefs.getDataBuyer();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            addressId = extras.getString("address_id");
            name = extras.getString("name");
            contactName = extras.getString("contact_name");
            contactAddress = extras.getString("contact_address");
            contactNoHp = extras.getString("contact_no_hp");
            isDefault = extras.getInt("is_default");
        } else {
            finish();
        }

        progressBar = new ProgressDialog(context,R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        btnUpdate = findViewById(R.id.btn_update);

        etName = findViewById(R.id.et_name);
        etContactName = findViewById(R.id.et_contact_name);
        etContactNoHp = findViewById(R.id.et_contact_no_hp);
        etContactAddress = findViewById(R.id.et_contact_address);

        etName.setText(name);
        etContactName.setText(contactName);
        etContactNoHp.setText(contactNoHp);
        etContactAddress.setText(contactAddress);

        btnUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Values are trimmed, so input made only of spaces counts as empty in the checks
                // below.
                String name =  etName.getText().toString().trim();
                String contactName =  etContactName.getText().toString().trim();
                String contactNoHp =  etContactNoHp.getText().toString().trim();
                String contactAddress =  etContactAddress.getText().toString().trim();

                // Only the first failing check is reported. For example, with both the name and
                // the phone blank, the dialog mentions only the address name.
                if (name.equals("")){
                    showDialog("Nama Alamat tidak boleh kosong!",false);
                    return;
                }else if (contactName.equals("")){
                    showDialog("Nama penerima tidak boleh kosong!",false);
                    return;
                }else if (contactNoHp.equals("")){
                    showDialog("Nomor hp penerima tidak boleh kosong!",false);
                    return;
                }else if (contactAddress.equals("")){
                    showDialog("Alamat penerima tidak boleh kosong!",false);
                    return;
                }

                // The buyer id comes from stored preferences, not from the extras.
                String buyerId = dataBuyer.getId();
                updateContact(buyerId, name, contactName, contactNoHp, contactAddress, isDefault);
            }
        });
    }

    /**
     * Disables the button together with showing the dialog, so a second tap can't send another
     * request while one is pending.
     */
    private void showProgress(boolean show){
        if(show){
            btnUpdate.setEnabled(false);
            if(progressBar != null){
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }else{
            btnUpdate.setEnabled(true);
            if(progressBar == null)return;
            if(progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
    }

    /**
     * Creates a fresh builder on each call with the one-button custom layout. isSuccess picks the
     * info or alert icon with its matching title, and also decides whether OK finishes the
     * activity.
     */
    private void showDialog(String message, boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        // Not cancelable, so the dialog closes only through its own OK button.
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

        // The OK listener is attached after show() because it needs the AlertDialog returned here
        // in order to dismiss it.
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                // isSuccess is the method parameter, captured by the listener because it is
                // effectively final.
                if (isSuccess) {
                    finish();
                }
            }
        });
    }

    /**
     * addressId is read from the field rather than passed in. isDefault arrives as a parameter,
     * but the click handler passes the field's value.
     */
    private void updateContact(String buyerId, String name, String contactName, String contactNoHp, String contactAddress, int isDefault){
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerAddressUpdate(addressId, buyerId, name, contactName, contactNoHp, contactAddress, isDefault);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // The spinner is hidden before the body is read, so the button is re-enabled
                // whatever the outcome.
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null){
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                }else{
                    boolean status = qres.getStatus();
                    if (status){
                        // Both outcomes show the server's message; only the success dialog closes
                        // the screen when OK is tapped.
                        showDialog(qres.getMessage(), true);
                    }else{
                        showDialog(qres.getMessage(), false);
                    }
                }
            }
            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // A network failure re-enables the button and shows a toast, leaving the edits in
                // the form for another try.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
