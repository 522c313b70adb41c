/*
 * Shows the list of sellers in a two-column grid, loaded from the server's sellerList call.
 * onCreate reads the stored buyer and seller records from QPrefs, gives the grid an empty adapter
 * and puts up the progress dialog. onResume and the pull-to-refresh gesture both call
 * getSellerList, so the list is fetched again each time the screen comes back to the foreground.
 * Each successful reply is parsed into DataSeller objects and shown through a fresh AdapterToko.
 * showProgress(false) clears both the dialog and the refresh spinner.
 */
package net.solnora.app.buyer.activity.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.adapter.AdapterToko;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.model.Group;
import net.solnora.app.buyer.tools.QPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokoActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private AdapterToko adapterToko;
    private ArrayList<Group> items;
    private Context context;
    private ProgressDialog progressBar;
    private DataBuyer dataBuyer;
    private DataSeller dataSeller;
    private Group groupSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toko);

        context = this;
        QPrefs qPrefs = new QPrefs(context);

        // Both records come from stored preferences. getSellerList reads their ids, so both must be
        // non-null before onResume runs.
        dataBuyer = qPrefs.getDataBuyer();
        dataSeller = qPrefs.getDataSeller();

        this.progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        recyclerView = findViewById(R.id.rv_items);
        // Two columns, scrolling vertically, not reversed.
        RecyclerView.LayoutManager lm = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        // An empty adapter is attached so the grid has an adapter before the first reply arrives;
        // getSellerList later replaces it.
        List<DataSeller> dataSellers = new ArrayList<>();
        adapterToko = new AdapterToko(context, dataSellers);
        recyclerView.setAdapter(adapterToko);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A swipe runs the same load as onResume; the spinner it starts is stopped by
        // showProgress(false) in either callback.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSellerList();
            }
        });
        // The dialog shown here stays up until the first getSellerList callback, triggered from
        // onResume, hides it.
        showProgress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate and also runs on every return to this screen, so the seller
        // list is fetched again each time.
        getSellerList();
    }

    /**
     * Unlike the other screens, there is no button to toggle here; hiding also stops the swipe
     * spinner, so one call ends both kinds of progress indicator.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null) return;
            if (progressBar.isShowing()) progressBar.dismiss();
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * sellerList takes no arguments; the buyer and seller ids are only written to the log, which
     * needs both records non-null.
     */
    private void getSellerList() {
        Log.e("AppDebug", "tokooooooooo");
        Log.e("AppDebug", dataBuyer.getId());
        Log.e("AppDebug", dataSeller.getId());
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerList();
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each element is parsed separately, and one that throws JSONException is skipped
                // after its stack trace is printed: for example, five entries with one malformed
                // yield four cards.
                JSONArray datas = qres.getDatas();
                List<DataSeller> dataSellers = new ArrayList<>();
                for (int i = 0; i < datas.length(); i++) {
                    try {
                        DataSeller dataSeller = new DataSeller(datas.getJSONObject(i));
                        dataSellers.add(dataSeller);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is built from the fresh list instead of updating the old one, so
                // each reply replaces everything shown before.
                adapterToko = new AdapterToko(context, dataSellers);
                recyclerView.setAdapter(adapterToko);

            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * As a field initializer this registration runs while the activity is constructed, before
     * onCreate, which meets the rule that launchers must be registered before the activity starts.
     */
    ActivityResultLauncher<Intent> startActivityItem = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });
}
