/*
 * Lists the stored buyer's saved addresses and links to the screen for adding one. Loading happens
 * in onResume rather than onCreate, so the list is fetched on first open and again whenever the
 * user comes back, including after AddressListNewActivity finishes. getAddress parses the API's
 * array into Address objects, switches between the RecyclerView and an empty-state text, and
 * installs a new AdapterBuyerAddress. A swipe-to-refresh calls the same method.
 */
package net.solnora.app.buyer.activity.address;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.adapter.AdapterBuyerAddress;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.Address;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.tools.QPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressListActivity extends AppCompatActivity {

    private Context context;

    private ProgressDialog progressBar;
    private SwipeRefreshLayout swipeContainer;

    private RecyclerView recyclerView;
    private TextView tvEmpty;

    private DataBuyer dataBuyer;
    private AdapterBuyerAddress adapterBuyerAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        context = this;
        QPrefs qPrefs = new QPrefs(context);
        dataBuyer = qPrefs.getDataBuyer();

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("Daftar Alamat");
        } else {
            // Throws if the theme provides no support action bar. The up arrow enabled above is
            // handled in onOptionsItemSelected.
            throw new AssertionError();
        }

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        // Text shown in place of the list when the server returns no addresses.
        tvEmpty = findViewById(R.id.tv_empty);

        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAddress();
            }
        });

        // This only shows the dialog. The request it waits for is sent from onResume, which runs
        // after onCreate.
        showProgress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAddress();
    }

    /**
     * false dismisses the dialog if it is showing and then stops the swipe indicator, so the
     * first-load spinner and the pull-to-refresh spinner both end in this one call.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null) return;
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Asynchronous, and Retrofit runs the callback on the main thread. Each response replaces the
     * adapter, so when requests overlap, the last response to arrive decides the list.
     */
    private void getAddress() {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerAddressList(dataBuyer.getId());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(@NonNull Call<QResponse> call, @NonNull Response<QResponse> response) {
                showProgress(false);

                QResponse qres = response.body();
                // Retrofit gives a null body for a non-success status. Then only a toast appears,
                // and the previous list and its visibility stay as they were.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray datas = qres.getDatas();
                    List<Address> addresses = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        try {
                            Address qAddress = new Address();
                            qAddress.set(datas.getJSONObject(i));
                            addresses.add(qAddress);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Decided by the raw array length, counted before any entries are dropped.
                    // Zero entries shows tvEmpty; one or more shows the list.
                    if (datas.length() < 1) {
                        recyclerView.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                    }
                    adapterBuyerAddress = new AdapterBuyerAddress(context, addresses);
                    recyclerView.setAdapter(adapterBuyerAddress);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QResponse> call, @NonNull Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen, and add opens AddressListNewActivity with a slide animation. In
     * every case the default handler's result is returned. A newly added address appears once this
     * screen resumes and onResume reloads the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                i = new Intent(context, AddressListNewActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
