/*
 * Lets the buyer add an item typed in by hand to a group, with the name prefilled from the intent
 * and still editable, plus an optional note. onCreate reads the buyer and seller from QPrefs and
 * the group id and name from the extras; the OK button passes the trimmed name and note to
 * addItemItem. That method refuses an empty name, otherwise enqueues an add-item request with a
 * new random id, an empty stock id, quantity 1 and price 0. A true server status closes the
 * activity with RESULT_OK; cancel closes it with RESULT_CANCELED, and showProgress keeps a dialog
 * up while the request is pending.
 */
package net.solnora.app.buyer.activity.item;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.model.Item;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddItemFromManualBuyerActivity extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressBar;
    private EditText etName, etNote;
    private Button btnCancel, btnOke;

    private DataBuyer dataBuyer;
    private DataSeller dataSeller;

    /**
     * Taken from the launching intent; groupId is sent with the request, and name only prefills
     * the field.
     */
    private String groupId;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add_item_from_manual);

        context = this;
        QPrefs qPrefs = new QPrefs(context);

        dataBuyer = qPrefs.getDataBuyer();
        dataSeller = qPrefs.getDataSeller();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            groupId = bundle.getString("group_id");
            name = bundle.getString("name");
        } else {
            finish();
        }

        // The dialog cannot be cancelled by the user, so it stays up until a callback or the
        // empty-name check hides it.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        etName = findViewById(R.id.et_name);
        etNote = findViewById(R.id.et_note);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOke = findViewById(R.id.btn_ok);

        // Unlike the list form, the name field stays editable, so the user may change or clear the
        // prefilled name.
        etName.setText(name);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a field holding only spaces counts as empty and is
                // refused in addItemItem.
                String name = etName.getText().toString().trim();
                String note = etNote.getText().toString().trim();
                double price = 0f;
                double qty = 1f;

                addItemItem(name, note, price, qty);
            }
        });

    }

    /**
     * Checks the name, then sends the add-item request; only a true server status closes the
     * activity with RESULT_OK.
     */
    private void addItemItem(String name, String note, double price, double qty) {
        showProgress(true);

        // An empty name hides the dialog just shown and sends nothing.
        if(name.equals("")) {
            showProgress(false);
            Toast.makeText(context, "Nama item tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String tempNow = formatter.format(date);

            // A random UUID serves as the item id and is sent as the request's first argument.
            String id = UUID.randomUUID().toString();

            ApiInterface apiInterface = ApiClient.getRetrofitInstance()
                    .create(ApiInterface.class);

            // Stock id is an empty string, and the quantity 1 and price 0 are fixed literals here,
            // given in quantity-then-price order.
            Call<QResponse> call = apiInterface.buyerItemAdd(
                    id,
                    groupId,
                    dataSeller.getId(),
                    dataBuyer.getId(),
                    "",
                    name,
                    note,
                    1f,
                    0f,
                    Static.STATUS_ITEM_READY
            );

            // Retrofit runs the request in the background and delivers these callbacks on the
            // Android main thread.
            call.enqueue(new Callback<QResponse>() {
                @Override
                public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                    showProgress(false);
                    QResponse qres = response.body();
                    // A null body comes from a non-success HTTP code or an empty response; the
                    // form stays open for a retry.
                    if (qres == null) {
                        Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    JSONArray arrJson = qres.getDatas();
                    boolean status = qres.getStatus();
                    if (status) {
                        Log.e("AkhAl", "yoooooooooooooooooo "+arrJson.length());
                        List<Item> arr = new ArrayList<>();
                        // Each returned object is parsed into an Item; an entry that fails to
                        // parse is skipped after its stack trace is printed.
                        for (int i = 0; i < arrJson.length(); i++) {
                            try {
                                Item obj = new Item();
                                obj.set(arrJson.getJSONObject(i));
                                arr.add(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A false status shows the server's message and leaves the form open.
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<QResponse> call, Throwable t) {
                    // Network or conversion failures land here; the dialog is closed so the user
                    // can try again.
                    showProgress(false);
                    Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows or hides the dialog; hiding does nothing when it is missing or not showing, so
     * repeated calls do no harm.
     */
    private void showProgress(boolean s) {
        if (s) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null)
                return;
            if (progressBar.isShowing())
                progressBar.dismiss();
        }
    }
}
