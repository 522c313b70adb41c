/*
 * Lets a buyer move an order group to a new status. The intent supplies the group, seller, buyer
 * and target status, and the screen offers a process or cancel choice plus a delivery contact
 * picked from a spinner. Each onResume reloads the buyer's addresses into the spinner, and the
 * selection listener copies the chosen address into three contact fields that the update button
 * later sends. A successful update finishes with RESULT_OK, while the close button finishes with
 * RESULT_CANCELED. A non-cancelable progress dialog is shown during the update request and
 * dismissed by either callback.
 */
package net.solnora.app.buyer.activity.item;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.adapter.SpAddressAdapter;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.Address;
import net.solnora.app.buyer.model.Item;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusOrderActivity extends AppCompatActivity {
    private Context context;

    private String groupId;
    private String groupName;
    private String sellerId;
    private String buyerId;
    /**
     * Target status read from the "new_group_status" extra; getInt yields 0 when the key is
     * absent. It also picks the radio button labels in onCreate.
     */
    private int newStatusGroup;

    private EditText etName;
    private EditText etBuyerNote;
    private Button btnClose;
    private Button btnUpdate;
    private Spinner spinner;

    private RadioButton rbProcess;
    private RadioButton rbCancel;

    private ProgressDialog progressBar;

    private SpAddressAdapter spAddressAdapter;
    /**
     * Kept index-aligned with spinner positions because the adapter is built from this same list;
     * the selection listener relies on that.
     */
    private List<Address> addresses;

    /**
     * Hold the contact of the most recently selected address, read by the update button rather
     * than queried from the spinner.
     */
    private String contactName;
    private String contactNoHp;
    private String contactAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_order);
        context = this;

        // Starting as empty strings means an update sent before any selection passes "" instead of
        // null for the contact fields.
        contactName = "";
        contactNoHp = "";
        contactAddress = "";


        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            groupId = bundle.getString("group_id");
            groupName = bundle.getString("group_name");

            sellerId = bundle.getString("seller_id");
            buyerId = bundle.getString("buyer_id");
            newStatusGroup = bundle.getInt("new_group_status");
        }else{
            finish();
        }

        // Non-cancelable so the user cannot dismiss it and press update again while a request is
        // still running.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        etName = findViewById(R.id.et_name);
        etBuyerNote = findViewById(R.id.et_buyer_note);
        btnClose = findViewById(R.id.btn_close);
        btnUpdate = findViewById(R.id.btn_update);
        rbProcess = findViewById(R.id.rb_process);
        rbCancel = findViewById(R.id.rb_cancel);

        // Shows the group name passed in the intent.
        etName.setText(groupName);
        spinner = findViewById(R.id.spinner);
        addresses = new ArrayList<Address>();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the caller tell a plain close apart from a successful update, which returns
                // RESULT_OK.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buyerNote = etBuyerNote.getText().toString().trim();
                // Sends whichever contact was selected last, not necessarily what the spinner
                // shows if the list has since been reloaded.
                // The cancel option, when chosen, sends the cancel status instead of the intent's.
                updateStatus(groupId, sellerId, buyerId, buyerNote, rbCancel.isChecked() ? Static.STATUS_GROUP_CANCEL : newStatusGroup, contactName, contactNoHp, contactAddress);
            }
        });

        // Chooses the option labels from the target status. For the delivered status both options
        // are hidden, and any other value shows "-" on the process option only.
        switch (newStatusGroup){
            case Static.STATUS_GROUP_REQUEST_PRICE:
                rbProcess.setText("Minta harga");
                rbCancel.setText("Batalkan pesanan");
                break;
            case Static.STATUS_GROUP_ORDER:
                rbProcess.setText("Pesan");
                rbCancel.setText("Batalkan pesanan");
                break;
            case Static.STATUS_GROUP_DELIVERED:
                rbProcess.setVisibility(View.GONE);
                rbCancel.setVisibility(View.GONE);
                break;
            default:
                rbProcess.setText("-");
                break;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes addresses directly, so position 0 after a load is the empty
                // placeholder entry and copies its contact values.
                Address address = addresses.get(i);

                contactName = address.getContactName();
                contactNoHp = address.getContactNoHp();
                contactAddress = address.getContactAddress();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows the progress dialog, then enqueues the request asynchronously. The outcome is handled
     * only in the callbacks, which also dismiss the dialog.
     */
    private void updateStatus(String groupId, String sellerId, String buyerId, String buyerNote, int status, String contactName, String contactnoHp, String contactAddress){
        showProgress(true);
        //Creating an object of our api interface
        ApiInterface api = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        final Call<QResponse> call = api.buyerStatusOrder(groupId, sellerId, buyerId, buyerNote, status, contactName, contactnoHp, contactAddress);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A missing body ends the call with a toast carrying a fixed error code. The
                // activity stays open so the user can retry.
                if(qres == null){
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                // On success each returned object is parsed into an Item, and entries that fail to
                // parse are printed and skipped. The activity then closes with RESULT_OK.
                if(status){
                    List<Item> items = new ArrayList<Item>();
                    for(int i=0; i<datas.length(); i++){
                        try {
                            Item item = new Item();
                            item.set(datas.getJSONObject(i));
                            items.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    setResult(RESULT_OK);
                    finish();

                }else{
                    // The server's rejection message is shown and logged. The screen stays open
                    // for another attempt.
                    Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("AkhAl", qres.getMessage());
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Network or conversion failure: the dialog is dismissed so the screen is not left
                // blocked.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Tolerates a null dialog and only dismisses one that is showing. That is why getAddress can
     * call it even though it never shows the dialog.
     */
    private void showProgress(boolean status){

        if(status){
            if(progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }else{
            if (progressBar == null) {
                return;
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
    /**
     * Fetches the buyer's saved addresses and rebuilds the spinner from them. It runs from
     * onResume, independently of any update request.
     */
    private void getAddress(){
        //Creating an object of our api interface
        ApiInterface api = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        final Call<QResponse> call = api.buyerAddressList(buyerId);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if(qres == null){
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final JSONArray datas = qres.getDatas();

                // the list starts with an empty address entry
                addresses = new ArrayList<Address>();
                // With the placeholder at index 0, server addresses occupy positions 1 to n. For
                // example, two returned addresses give a three-entry list.
                Address qa = new Address();
                addresses.add(qa);

                // An address that fails to parse is printed and skipped, so the list can be
                // shorter than the response array.
                for(int i=0; i<datas.length(); i++){
                    try {
                        Address qAddress = new Address();
                        qAddress.set(datas.getJSONObject(i));
                        addresses.add(qAddress);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A fresh adapter over the newly built list keeps spinner positions matching the
                // addresses field that the selection listener reads.
                spAddressAdapter = new SpAddressAdapter(StatusOrderActivity.this, addresses);
                spinner.setAdapter(spAddressAdapter);
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on first start and on every return to the foreground, so the address list is
        // reloaded from the server each time.
        getAddress();
    }
}
