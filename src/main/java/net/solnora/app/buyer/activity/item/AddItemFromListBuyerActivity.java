/*
 * Shows a form for adding an item that was picked from a list, lets the buyer add a note and a
 * quantity, and posts the new item to the server. onCreate reads the buyer and seller from QPrefs
 * and the group, stock, name and price from the intent extras, then fills and locks the name and
 * price fields. The OK button parses the quantity and calls addItemItem, which makes a random id
 * and enqueues the API request. The activity sets RESULT_OK only when the server answers with a
 * true status, and RESULT_CANCELED when the cancel button is pressed; showProgress keeps a dialog
 * up while a request is pending.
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
import net.solnora.app.buyer.tools.QFormat;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddItemFromListBuyerActivity extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressBar;
    private EditText etName, etNote, etPrice, etQty;
    private Button btnCancel, btnOke;

    private DataBuyer dataBuyer;
    private DataSeller dataSeller;

    /**
     * Values from the launching intent: stockId and price go straight into the request, while name
     * only fills the locked name field, whose trimmed text is what gets sent.
     */
    private String groupId;
    private String stockId;
    private String name;
    private double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add_item_from_list);

        context = this;
        QPrefs qPrefs = new QPrefs(context);

        dataBuyer = qPrefs.getDataBuyer();
        dataSeller = qPrefs.getDataSeller();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            groupId = bundle.getString("group_id");
            stockId = bundle.getString("stock_id");
            name = bundle.getString("name");
            // Bundle.getDouble gives 0.0 when the "price" key is absent, so a missing price is
            // sent as zero.
            price = bundle.getDouble("price");
        } else {
            finish();
        }

        // The dialog cannot be cancelled by the user, so it stays up until showProgress(false)
        // runs from a callback or the empty-name check.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        etName = findViewById(R.id.et_name);
        etNote = findViewById(R.id.et_note);
        etPrice = findViewById(R.id.et_price);
        etQty = findViewById(R.id.et_qty);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOke = findViewById(R.id.btn_ok);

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
                // The name field is disabled, so this reads back the list name set in onCreate,
                // trimmed.
                String name = etName.getText().toString().trim();
                String note = etNote.getText().toString().trim();
                String qtyStr = etQty.getText().toString().trim();
                // An empty quantity field means one unit; otherwise the typed text is parsed, so
                // "2.5" gives 2.5, and text that is no number is refused.
                double qty = 1f;
                try {
                    if(!qtyStr.equals("")) qty = Double.parseDouble(qtyStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "Jumlah item tidak valid!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Price comes from the double extra rather than the price field, because that
                // field holds rupiah-formatted display text and not a parseable number.
                addItemItem(stockId, name, note, price, qty);
            }
        });

        // Name and price are shown but disabled, which leaves only the note and the quantity
        // editable.
        etName.setText(name);
        etName.setEnabled(false);
        etPrice.setText(QFormat.rupiah(price));
        etPrice.setEnabled(false);
    }

    /**
     * Checks the name, then sends an add-item request; on success the activity closes with
     * RESULT_OK, and in every other case it stays open so the user can try again.
     */
    private void addItemItem(String stockId, String name, String note, double price, double qty) {
        showProgress(true);

        // With an empty name the dialog that was just shown is dismissed at once and no request is
        // sent.
        if(name.equals("")) {
            showProgress(false);
            Toast.makeText(context, "Nama item tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Timestamp pattern is year-month-day then 24-hour time, formatted in the device's
            // default time zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String tempNow = formatter.format(date);

            // A random UUID serves as the item id, made on the client and passed to the server as
            // the first argument.
            String id = UUID.randomUUID().toString();

            Item newItem = new Item(
                    id,
                    groupId,
                    dataSeller.getId(),
                    dataBuyer.getId(),
                    name,
                    tempNow,
                    "",
                    note,
                    price,
                    qty,
                    Static.STATUS_ITEM_READY
            );

            ApiInterface apiInterface = ApiClient.getRetrofitInstance()
                    .create(ApiInterface.class);

            // In this call the quantity is passed before the price.
            Call<QResponse> call = apiInterface.buyerItemAdd(
                    id,
                    groupId,
                    dataSeller.getId(),
                    dataBuyer.getId(),
                    stockId,
                    name,
                    note,
                    qty,
                    price,
                    Static.STATUS_ITEM_READY);

            // The request runs in the background; Retrofit on Android delivers these callbacks on
            // the main thread, so toasts and finish can be called directly.
            call.enqueue(new Callback<QResponse>() {
                @Override
                public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                    showProgress(false);
                    QResponse qres = response.body();
                    // Retrofit gives a null body for non-success HTTP codes or an empty body; the
                    // form stays open.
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
                        // A false status shows the server's own message and keeps the form open
                        // for another try.
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<QResponse> call, Throwable t) {
                    showProgress(false);
                    Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows or hides the shared dialog; hiding is skipped when the dialog is missing or not
     * showing, so extra calls do no harm.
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
