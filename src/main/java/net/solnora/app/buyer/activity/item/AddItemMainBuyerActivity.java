/*
 * Shows the stock list fetched from the server so the buyer can pick items for the order group
 * named by the "group_id" extra, with a filter box and a manual-add fallback. initView checks
 * connectivity and either calls getStocks or shows the offline panel; getStocks parses the
 * response into the shared stocks list and binds a new AdapterBuyerAddItem. Typing in the filter
 * runs the adapter's filter, and its match count decides whether the title panel or the manual-add
 * panel is visible. Reload, pull-to-refresh and onResume all fetch again.
 */
package net.solnora.app.buyer.activity.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.main.LoginBuyerActivity;
import net.solnora.app.buyer.adapter.AdapterBuyerAddItem;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.model.Stock;
import net.solnora.app.buyer.tools.ClearableEditText;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.QTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddItemMainBuyerActivity extends AppCompatActivity {

    private Context context;
    private QPrefs prefs;
    /**
     * Result of the last connectivity check made by initView; it decides whether a fetch is
     * started or the offline panel is shown.
     */
    private boolean isOnline;
    private DataSeller dataSeller;
    private ProgressDialog progressBar;
    private ShimmerRecyclerView recyclerView;
    private LinearLayout llMain, llNoInternet, llTitle, llManual;
    /**
     * Order group id from the launching intent; it is passed to each new adapter and forwarded to
     * the manual-add screen.
     */
    private String groupId;
    /**
     * Holds the "total" value from the last successful stock response's params.
     */
    private int totalHarga;

    private ClearableEditText etFilter;
    private Button btnRelaod;

    /**
     * Shared backing list for the adapter; getStocks clears and refills it on each successful
     * load.
     */
    private ArrayList<Stock> stocks;
    /**
     * Null until the first successful load, so the filter listener treats a null adapter as zero
     * matches.
     */
    private AdapterBuyerAddItem adapterStock;

    private Button btnAddManual;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Lock to portrait
        setContentView(R.layout.activity_add_item_main); // Set layout
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hide keyboard at startup

        // Declaration
        context = this;
        prefs = new QPrefs(context);

        // Declare array
        stocks = new ArrayList<>();

        totalHarga = 0;

        // Get data user
        dataSeller = prefs.getDataSeller();

        // Get extras from intent
        Bundle extras = getIntent().getExtras();
        // Without extras the screen is closed, because every later request and screen needs the
        // group id.
        if(extras != null) {
            groupId = extras.getString("group_id");
        } else {
            finish();
        }

        // Declare template
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        // Add toolbar
        ActionBar mActionBar = getSupportActionBar(); // add toolbar
        // getSupportActionBar returns null when the theme has no action bar, so this stops
        // creation before the title and up arrow are set.
        if(mActionBar == null) {
            throw new AssertionError();
        }
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Stock Barang");

        // Get recyclerview reference
        recyclerView = findViewById(R.id.rv_home_promo);
        RecyclerView.LayoutManager lmPromo = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lmPromo);

        // Find views
        etFilter = findViewById(R.id.et_filter);
        btnRelaod = findViewById(R.id.btn_reload);
        llMain = findViewById(R.id.ll_main);
        llNoInternet = findViewById(R.id.ll_no_internet);
        llTitle = findViewById(R.id.ll_title);
        llManual = findViewById(R.id.ll_manual);
        btnAddManual = findViewById(R.id.btn_add);

        // Starts with the list title visible and the manual-add panel hidden until a filter
        // reports zero matches.
        llTitle.setVisibility(View.VISIBLE);
        llManual.setVisibility(View.GONE);

        // Filter the stock list; show the manual-add option when nothing matches
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The filter runs on its own thread, so the panels follow its count once it is
                // done.
                Filter.FilterListener listener = new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // Logs the filter's match count under the "Tono" tag.
                        Log.e("Tono",String.valueOf(count));

                        // Example: if the filter text matches 2 stocks, the title shows and
                        // manual-add hides; if it matches none, manual-add shows so the typed name
                        // can be added by hand.
                        if (count > 0) {
                            llTitle.setVisibility(View.VISIBLE);
                            llManual.setVisibility(View.GONE);
                        } else {
                            llTitle.setVisibility(View.GONE);
                            llManual.setVisibility(View.VISIBLE);
                        }
                    }
                };
                // Before any list has loaded there is nothing to filter, so the listener is called
                // with 0 directly and the manual-add option appears at once.
                if (adapterStock != null) {
                    adapterStock.getFilter().filter(editable, listener);
                } else {
                    listener.onFilterComplete(0);
                }
            }
        });

        // The reload button sits on the offline panel and repeats the connectivity check and
        // fetch.
        btnRelaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
            }
        });

        // Opens manual entry with the group id and the trimmed filter text as the item name, then
        // closes this screen so back does not return to the list.
        btnAddManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddItemFromManualBuyerActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("name", etFilter.getText().toString().trim());
                startActivity(intent);
                finish();
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because the fetch below gives no progress
                // feedback to the refresh layout.
                swipeRefreshLayout.setRefreshing(false);
                initView();
            }
        });

        initView();
    }

    // Get stock list
    private void getStocks(String sellerId) {

        // Interface
        ApiInterface iApi = ApiClient.getRetrofitInstance().create(ApiInterface.class);

        // Set request
        Call<QResponse> call = iApi.stockList(dataSeller.getId());

        // Set response
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // Hide progress
                showProgress(false);

                // Get response
                QResponse qres = response.body();
                // A missing or unparsable body ends the callback after a toast, leaving the
                // current list untouched.
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get data, status and params
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                JSONObject params = qres.getParams();

                Log.e("Tono",datas.toString());

                // Only a true status replaces the list; a false status shows the server's message
                // and keeps the old rows.
                if(status) {

                    try {
                        // A response without "total" is logged and the previous value is kept, and
                        // the list is still rebuilt.
                        totalHarga = params.getInt("total");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The shared list is emptied before parsing so the rows from a previous load
                    // are not duplicated.
                    stocks.clear();
                    // An empty result still gets a fresh adapter, so no earlier rows stay shown.
                    if(datas.length() > 0) {
                        // Success get data
                        try {
                            // The try wraps the whole loop, so a row missing any field stops
                            // parsing there. Example: with three rows where the second lacks
                            // "note", only the first is kept.
                            for (int i = 0; i < datas.length(); ++i) {
                                String stockId = datas.getJSONObject(i).getString("stock_id");
                                String sellerId = datas.getJSONObject(i).getString("seller_id");
                                String stockName = datas.getJSONObject(i).getString("name");
                                int stockPrice = datas.getJSONObject(i).getInt("price");
                                int stockQty = datas.getJSONObject(i).getInt("qty");
                                int stockStatus = datas.getJSONObject(i).getInt("status");
                                String note = datas.getJSONObject(i).getString("note");

                                stocks.add(new Stock(stockId, sellerId, stockName, stockPrice, stockQty, note, stockStatus));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A fresh adapter is built on each load and bound to this group.
                    adapterStock = new AdapterBuyerAddItem(context, stocks, groupId);
                    // Replacing the adapter drops any filter the old one held, so the list shows
                    // all rows even if the filter box still has text.
                    recyclerView.setAdapter(adapterStock);
                } else {
                    // Error message
                    Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Network or conversion failures only hide the progress and toast; the list on screen
            // stays as it was.
            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Hide progress
                showProgress(false);

                // Error message
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Show error
    private void showErrorDialog(String message, final String activity) {
        // Builds a non-cancelable dialog from a one-button layout; the custom button handles
        // dismissal itself.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk  = dialogView.findViewById(R.id.btn_ok);

        // The dialog must be shown first to get the AlertDialog instance that the button's click
        // handler dismisses.
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null activity argument sends the user to the login screen and closes this
                // one; null only closes the dialog.
                if(activity != null) {
                    ad.dismiss();

                    Intent intent = new Intent(context, LoginBuyerActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ad.dismiss();
                }
            }
        });
    }

    // Show progress bar
    private void showProgress(boolean bool) {
        // Dismissing is guarded by isShowing, so calling this with false when nothing is shown
        // does nothing.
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

    // Buat action - ini buat click back arrow di toolbar
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a one-button info dialog with a fixed prefix followed by the given location text.
     */
    private void showFinishDialog(String location) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText("File berhasil disimpan di:\n"+location);
        Button btnOk  = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Tutup");

        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    ActivityResultLauncher<Intent> startActivityItem = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // When the launched screen reports RESULT_OK this screen closes too; any other
                // result leaves it open.
                if(result.getResultCode() == Activity.RESULT_OK) {
                    finish();
                }
            }
        }
    );

    private void initView() {
        // Online shows the main panel and starts a fetch; offline hides the list and shows the
        // panel with the reload button.
        isOnline = QTools.isNetworkAvailable(context);
        if(isOnline) {
            // Ambil daftar stok
            getStocks(dataSeller.getId());
            setNoInternet(false);
        } else {
            setNoInternet(true);
        }
    }

    /**
     * Exactly one of the main and offline panels is visible after each call.
     */
    private void setNoInternet(boolean bool) {
        if(bool) {
            llMain.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        } else {
            llMain.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the screen returns to the foreground, so items added on another
        // screen appear, without a connectivity check.
        getStocks(dataSeller.getId());
    }
}
