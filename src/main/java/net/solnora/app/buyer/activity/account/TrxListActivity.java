/*
 * Shows the stored buyer's transaction groups for one chosen month and year. The month and year
 * start from the device clock, and popup menus on the two header rows let the user change them.
 * Each change, each swipe-to-refresh and each return to the foreground calls getGroupItem, which
 * sends sMonth and sYearh with the buyer's id to the API. The response is parsed into Group
 * objects and handed to a fresh AdapterBuyerGroup on the RecyclerView. Whichever way the request
 * ends, showProgress(false) closes both the blocking dialog and the swipe indicator.
 */
package net.solnora.app.buyer.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.adapter.AdapterBuyerGroup;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.model.Group;
import net.solnora.app.buyer.tools.OnSingleClickListener;
import net.solnora.app.buyer.tools.QFormat;
import net.solnora.app.buyer.tools.QPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrxListActivity extends AppCompatActivity {

    private Context context;

    private ProgressDialog progressBar;
    private SwipeRefreshLayout swipeContainer;

    private TextView tvMonth;
    private TextView tvYear;
    private RecyclerView recyclerView;
    private LinearLayout llMonth;
    private LinearLayout llYear;

    /**
     * Buyer read from QPrefs in onCreate. Its id scopes every request, so it must be non-null
     * before getGroupItem runs.
     */
    private DataBuyer dataBuyer;
    private AdapterBuyerGroup adapterGroup;
    /**
     * Month filter as a two-digit string from "01" to "12", sent to the API as-is. Together with
     * sYearh it is the only filter state, and both are read at the moment each request is built.
     */
    private String sMonth;
    private String sYearh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_list);
        context = this;
        QPrefs qPrefs = new QPrefs(context);
        dataBuyer = qPrefs.getDataBuyer();

        // Throws if the activity's theme provides no support action bar, so this screen depends on
        // a theme that has one. The up arrow enabled here is handled in onOptionsItemSelected.
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("Daftar Transaksi");
        } else {
            throw new AssertionError();
        }

        // Non-cancelable dialog shown only for the first load from onCreate. Later loads from the
        // menus, a swipe or onResume don't show it, but showProgress(false) still dismisses it if
        // it is up.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        tvMonth = findViewById(R.id.tv_month);
        tvYear = findViewById(R.id.tv_year);
        llMonth = findViewById(R.id.ll_month);
        llYear = findViewById(R.id.ll_year);

        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        // Each header row opens its own popup, and that popup's listener both sets the filter and
        // reloads.
        llMonth.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showPopupMenuMonth(llMonth);
            }
        });

        llYear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showPopupMenuYear(llYear);
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh reloads with the current filters. The spinner is not stopped here;
        // showProgress(false) stops it inside the request callback.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupItem();
            }
        });

        // The default filter is the current date. In March, "MM" gives "03" and "yyyy" gives the
        // four-digit year. The month label is whatever QFormat.getMonth returns for that string.
        // Both formatters use the device's default locale.
        sMonth = new SimpleDateFormat("MM").format(new Date());
        sYearh = new SimpleDateFormat("yyyy").format(new Date());
        tvMonth.setText(QFormat.getMonth(sMonth));
        tvYear.setText(sYearh);

        // Shown before the request so the callback's showProgress(false) has something to dismiss.
        // onResume runs right after onCreate, so first open sends a second request with the same
        // filters.
        showProgress(true);

        getGroupItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new popup anchored to the given view on every tap. Its items come from
     * R.menu.menu_month and are handled by MenuItemMonth.
     */
    private void showPopupMenuMonth(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_month, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemMonth());
        popup.show();
    }

    private void showPopupMenuYear(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_year, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemYear());
        popup.show();
    }

    /**
     * Maps each year item to its four-digit string, shows it and reloads. That string is exactly
     * what the API receives, so offering another year needs both a menu entry and a case here. An
     * unknown id returns false and leaves the click unhandled.
     */
    class MenuItemYear implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.year_2020:
                    sYearh = "2020";
                    tvYear.setText("2020");
                    getGroupItem();
                    return true;
                case R.id.year_2021:
                    sYearh = "2021";
                    tvYear.setText("2021");
                    getGroupItem();
                    return true;
                case R.id.year_2022:
                    sYearh = "2022";
                    tvYear.setText("2022");
                    getGroupItem();
                    return true;
                case R.id.year_2023:
                    sYearh = "2023";
                    tvYear.setText("2023");
                    getGroupItem();
                    return true;
                case R.id.year_2024:
                    sYearh = "2024";
                    tvYear.setText("2024");
                    getGroupItem();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Each month item sets the zero-padded number sent to the API and, separately, the label text
     * written here. For example, m_03 sends "03" and shows "Maret". The label here is set
     * directly, not through QFormat.getMonth as in onCreate.
     */
    class MenuItemMonth implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.m_01:
                    sMonth = "01";
                    tvMonth.setText("Januari");
                    getGroupItem();
                    return true;
                case R.id.m_02:
                    sMonth = "02";
                    tvMonth.setText("Februari");
                    getGroupItem();
                    return true;
                case R.id.m_03:
                    sMonth = "03";
                    tvMonth.setText("Maret");
                    getGroupItem();
                    return true;
                case R.id.m_04:
                    sMonth = "04";
                    tvMonth.setText("April");
                    getGroupItem();
                    return true;
                case R.id.m_05:
                    sMonth = "05";
                    tvMonth.setText("Mei");
                    getGroupItem();
                    return true;
                case R.id.m_06:
                    sMonth = "06";
                    tvMonth.setText("Juni");
                    getGroupItem();
                    return true;
                case R.id.m_07:
                    sMonth = "07";
                    tvMonth.setText("Juli");
                    getGroupItem();
                    return true;
                case R.id.m_08:
                    sMonth = "08";
                    tvMonth.setText("Agustus");
                    getGroupItem();
                    return true;
                case R.id.m_09:
                    sMonth = "09";
                    tvMonth.setText("September");
                    getGroupItem();
                    return true;
                case R.id.m_10:
                    sMonth = "10";
                    tvMonth.setText("Oktober");
                    getGroupItem();
                    return true;
                case R.id.m_11:
                    sMonth = "11";
                    tvMonth.setText("November");
                    getGroupItem();
                    return true;
                case R.id.m_12:
                    sMonth = "12";
                    tvMonth.setText("Desember");
                    getGroupItem();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Reloads every time the screen comes back to the foreground, so the list picks up changes
     * made on other screens. It also runs right after onCreate on first open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getGroupItem();
    }

    /**
     * true only shows the blocking dialog. false dismisses the dialog if it is showing and then
     * clears the swipe indicator, which is why both callbacks call it first regardless of outcome.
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
     * Sends the buyer id, sMonth and sYearh as they are at call time. The call is asynchronous,
     * and Retrofit on Android delivers the callback on the main thread, so views can be touched
     * inside it. Each response replaces the adapter outright, so when several requests overlap,
     * the one that answers last decides what is shown.
     */
    private void getGroupItem() {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerGroupListByDate(dataBuyer.getId(), sMonth, sYearh);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(@NonNull Call<QResponse> call, @NonNull Response<QResponse> response) {
                showProgress(false);

                QResponse qres = response.body();
                // Retrofit gives a null body for a non-success status. In that case only a toast
                // appears and the previous adapter stays in place.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray datas = qres.getDatas();
                    List<Group> groups = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        // A malformed entry is logged and skipped while the rest are kept. For
                        // example, a three-item array with one bad entry still shows two groups.
                        try {
                            Group qGroup = new Group();
                            qGroup.set(datas.getJSONObject(i));
                            groups.add(qGroup);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter is built for each response instead of updating the old one.
                    // There is no empty-state view on this screen, so zero groups simply shows an
                    // empty list.
                    adapterGroup = new AdapterBuyerGroup(context, groups);
                    recyclerView.setAdapter(adapterGroup);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QResponse> call, @NonNull Throwable t) {
                // On a network or conversion failure, only a toast is shown and the previous list
                // stays.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
