/*
 * Lets the buyer confirm or cancel a status change for an order group and attach a note. The group
 * and party ids and the proposed status come from intent extras; the status decides the radio
 * button labels. Pressing update sends either that status or the cancel status through
 * updateStatus, which returns RESULT_OK to the caller and closes once the server accepts; the
 * close button returns RESULT_CANCELED.
 */
package net.solnora.app.buyer.activity.item;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.Item;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusActivity extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressBar;

    // Intent data
    private String groupId, sellerId, buyerId, groupName;
    /**
     * Status proposed by the caller; Bundle.getInt yields 0 when the "new_group_status" extra is
     * absent.
     */
    private int newStatusGroup;

    // Edit text
    private EditText etName, etBuyerNote;

    private Button btnUpdate, btnClose;

    private RadioButton rbProcess, rbCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        // Declaration
        context = this;

        // Get data from intent view group activity
        Bundle extras = getIntent().getExtras();
        // All four ids are needed by the update request, so without extras the screen closes.
        if (extras != null) {
            groupId = extras.getString("group_id");
            groupName = extras.getString("group_name");
            sellerId = extras.getString("seller_id");
            buyerId = extras.getString("buyer_id");

            newStatusGroup = extras.getInt("new_group_status");
        } else {
            finish();
        }

        // Declare template
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        // Get view
        etName = findViewById(R.id.et_name);
        etBuyerNote = findViewById(R.id.et_buyer_note);
        btnClose = findViewById(R.id.btn_close);
        btnUpdate = findViewById(R.id.btn_update);
        rbProcess = findViewById(R.id.rb_process);
        rbCancel = findViewById(R.id.rb_cancel);

        // Set text
        etName.setText(groupName);

        // On click close button
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the launching screen that no status was changed.
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        // On click update button
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is trimmed, so a note of only spaces is sent as an empty string.
                String buyerNote = etBuyerNote.getText().toString().trim();
                // The status sent is the one from the intent, or the cancel status when that
                // option is chosen.
                updateStatus(groupId, sellerId, buyerId, buyerNote, rbCancel.isChecked() ? Static.STATUS_GROUP_CANCEL : newStatusGroup);
            }
        });

        // Labels follow the proposed status: request-price and order each get a confirm label plus
        // a cancel label.
        switch (newStatusGroup) {
            case Static.STATUS_GROUP_REQUEST_PRICE : {
                rbProcess.setText("Minta harga");
                rbCancel.setText("Batalkan pesanan");
                break;
            }
            case Static.STATUS_GROUP_ORDER : {
                rbProcess.setText("Pesan");
                rbCancel.setText("Batalkan pesanan");
                break;
            }
            // For a delivered status both choices are hidden, so update just sends the proposed
            // status with the note.
            case Static.STATUS_GROUP_DELIVERED : {
                rbProcess.setVisibility(View.GONE);
                rbCancel.setVisibility(View.GONE);
                break;
            }
            // Any other status gets a "-" placeholder on the confirm option and keeps the layout's
            // cancel label.
            default:
                rbProcess.setText("-");
        }
    }

    // Buat ganti update group status
    private void updateStatus(String groupId, String sellerId, String buyerId, String buyerNote, int status) {
        // The progress dialog is non-cancelable, so the user cannot press update again until the
        // callback dismisses it.
        showProgress(true);
        // Interface
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);

        // Set request params
        Call<QResponse> call = apiInterface.buyerStatus(groupId, sellerId, buyerId, buyerNote, status);

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // Hide progress
                showProgress(false);

                // Get response
                QResponse qres = response.body();
                // A missing body shows a toast and keeps the screen open so the update can be
                // retried.
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get data and status
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                // Only a true status closes the screen; a false status leaves it open without a
                // message.
                if(status) {
                    List<Item> items = new ArrayList<>();
                    // Each row is parsed on its own, so a bad row is logged and skipped while the
                    // rest are still read.
                    for(int i=0; i<datas.length(); i++) {
                        try {
                            Item item = new Item();
                            item.set(datas.getJSONObject(i));
                            items.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Finish
                    setResult(RESULT_OK);
                    // RESULT_OK lets the caller react to the change, for example by closing or
                    // reloading.
                    finish();
                }
            }

            // On a network failure the screen stays open with its inputs, so update can be pressed
            // again.
            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Hide progress
                showProgress(false);

                // Error message
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Show progress bar
    private void showProgress(boolean bool) {
        // Dismiss only runs while the dialog is showing, so a repeated hide call does nothing.
        if(bool) {
            if(progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if(progressBar != null) {
                if(progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
        }
    }
}
