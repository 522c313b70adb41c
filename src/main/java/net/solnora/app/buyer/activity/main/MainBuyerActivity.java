/*
 * Shows the buyer's groups for the seller saved in QPrefs as a swipeable list and keeps that list
 * in step with the server. getGroupItem fetches the groups and updateList rebuilds the adapter and
 * picks between the list and the empty view. onCreate, onResume, pull-to-refresh and a successful
 * cart removal all trigger getGroupItem. A left swipe goes to remove, which picks a server call by
 * the group's status and then removes the row, reloads or redraws the list. Every response handler
 * calls showProgress(false), which clears both the blocking dialog and the pull spinner, whichever
 * of them started the request.
 */
package net.solnora.app.buyer.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.account.AccountActivity;
import net.solnora.app.buyer.activity.group.AddGroupBuyerActivity;
import net.solnora.app.buyer.adapter.AdapterBuyerGroup;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.model.Group;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainBuyerActivity extends AppCompatActivity {

    /**
     * Set to the activity in onCreate so the anonymous listeners and Retrofit callbacks can build
     * toasts, intents, adapters and dialogs from it.
     */
    private Context context;

    /**
     * Blocking spinner shown only for onCreate's first load and dismissed by showProgress(false)
     * once a response or failure arrives.
     */
    private ProgressDialog progressBar;
    /**
     * Holds the builder from the latest showDialog call; each call replaces it.
     */
    private AlertDialog.Builder dialog;
    /**
     * Read once in onCreate; getGroupItem sends this buyer's id and dataSeller's id with every
     * list request.
     */
    private DataBuyer dataBuyer;
    private DataSeller dataSeller;

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    /**
     * Replaced by a fresh adapter on every load; remove looks up the swiped row by position in
     * whichever adapter is current at that moment.
     */
    private AdapterBuyerGroup adapterGroup;
    private LinearLayout llEmpty;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_main);
        this.context = this;

        QPrefs qPrefs = new QPrefs(context);
        dataBuyer = qPrefs.getDataBuyer();
        dataSeller = qPrefs.getDataSeller();

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        llEmpty = findViewById(R.id.ll_empty);

        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        FloatingActionButton fbNew = findViewById(R.id.fb_new);
        fbNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AddGroupBuyerActivity.class);
                startActivityItem.launch(i);
            }
        });

// swipe to delete
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Drag flags are 0 and the only swipe flag is LEFT, so rows cannot be reordered
            // (onMove just returns false) and only a left swipe reaches onSwiped.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // ItemTouchHelper has already moved the row off screen here; remove either deletes
                // it from the adapter or rebuilds the list so that the row is drawn again.
                remove(viewHolder, direction);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints the background colour, the delete icon and the "Delete" label into the
                // space the row's dX offset uncovers; super.onChildDraw then draws the row itself
                // at that offset.
                new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .addSwipeLeftBackgroundColor(ContextCompat.getColor(MainBuyerActivity.this, R.color.recycler_view_item_swipe_right_background))
                        .addSwipeLeftActionIcon(R.drawable.ic_delete_white_24dp)
                        .addSwipeLeftLabel("Delete")
                        .setSwipeLeftLabelColor(Color.WHITE)
                        .create()
                        .decorate();

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner stays on until the request's callback calls
                // showProgress(false).
                getGroupItem();
            }
        });

        // Only this first load shows the blocking dialog; pull-to-refresh relies on
        // swipeContainer's own spinner and onResume shows no indicator.
        showProgress(true);
        getGroupItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu:
                // Opens the account screen with a slide animation; the item is still passed on to
                // super, whose result is returned.
                Intent i = new Intent(context, AccountActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AkhAl", "On Resume main activity!");
        // onResume also runs right after onCreate, so on first start the list is requested twice;
        // it also reloads the list on return from AddGroupBuyerActivity or AccountActivity.
        getGroupItem();
    }

    /**
     * Hiding also stops the pull-to-refresh spinner, so one call ends whichever indicator the
     * request used. The early return on a null progressBar would skip that, but onCreate creates
     * progressBar before its first request.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null)
                return;
            if (progressBar.isShowing())
                progressBar.dismiss();

            swipeContainer.setRefreshing(false);
        }
    }

    private void getGroupItem() {
        // A new ApiInterface is made from the shared Retrofit instance on each call. On Android,
        // enqueue delivers both callbacks on the main thread, which lets them touch views and show
        // toasts directly.
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerGroupListF(dataBuyer.getId(), dataSeller.getId());

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();

                // Retrofit leaves the body null for a non-2xx response; the list keeps its
                // previous contents and only a toast is shown.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();

                updateList(datas);
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each element goes through Group.set; one that throws JSONException is logged and left out,
     * so an array of 3 with one bad element yields 2 rows. A new adapter then replaces the old one
     * instead of updating it.
     */
    private void updateList(final JSONArray datas) {
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < datas.length(); i++) {
            try {
                Group qGroup = new Group();
                qGroup.set(datas.getJSONObject(i));
                groups.add(qGroup);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapterGroup = new AdapterBuyerGroup(context, groups);
        recyclerView.setAdapter(adapterGroup);

        // Which view shows is decided by the length of the server array, not by how many groups
        // were parsed.
        if (datas.length() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void remove(final RecyclerView.ViewHolder viewHolder, int direction) {
        try {
            // The row is found by its adapter position; any exception from here on lands in the
            // catch below.
            int position = viewHolder.getAdapterPosition();
            Group groupSelected = adapterGroup.getItem(position);
            int status = groupSelected.getStatus();

            // A group still in the cart is dropped from the adapter at once, before the server
            // answers, and buyerGroupRem is sent with its group, seller and buyer ids.
            if (status == Static.STATUS_GROUP_IN_CART) {
                adapterGroup.remove(position);

                ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
                Call<QResponse> call = apiInterface.buyerGroupRem(groupSelected.getGroupId(), groupSelected.getSellerId(), groupSelected.getBuyerId());

                call.enqueue(new Callback<QResponse>() {
                    @Override
                    public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                        showProgress(false);
                        QResponse qres = response.body();

                        if (qres == null) {
                            Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        boolean status = qres.getStatus();
                        // On success the whole list is fetched again so the view matches the
                        // server.
                        if (status) {
                            getGroupItem();
                        } else {
                            // On rejection the server's message is shown; the row stays removed
                            // locally until the next load, from a pull or onResume.
                            Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<QResponse> call, Throwable t) {
                        Log.e("AkhAl", t.toString());
                        showProgress(false);
                        Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                    }
                });

            } else if (status == Static.STATUS_GROUP_DELIVERED || status == Static.STATUS_GROUP_CANCEL) {
                // Delivered or cancelled groups go to buyerGroupRemFeatured instead; here too the
                // row leaves the adapter before the reply.
                adapterGroup.remove(position);

                ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
                Call<QResponse> call = apiInterface.buyerGroupRemFeatured(groupSelected.getGroupId(), groupSelected.getSellerId(), groupSelected.getBuyerId());

                call.enqueue(new Callback<QResponse>() {
                    @Override
                    public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                        showProgress(false);
                        QResponse qres = response.body();

                        if (qres == null) {
                            Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // This reply carries the refreshed list itself, so the adapter is rebuilt
                        // from datas rather than through getGroupItem; the empty view and
                        // recyclerView visibility are left as they were.
                        JSONArray datas = qres.getDatas();
                        Log.e("AkhAl", datas.toString());
                        boolean status = qres.getStatus();
                        if (status) {
                            List<Group> groups = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {
                                try {
                                    Group qGroup = new Group();
                                    qGroup.set(datas.getJSONObject(i));
                                    groups.add(qGroup);


                                } catch (JSONException e) {
                                    Log.e("AkhAl", e.toString());
                                }
                            }

                            adapterGroup = new AdapterBuyerGroup(context, groups);
                            recyclerView.setAdapter(adapterGroup);
                        } else {
                            Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<QResponse> call, Throwable t) {
                        Log.e("AkhAl", t.toString());
                        showProgress(false);
                        Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // For any other status, an error dialog says the entry cannot be deleted while its
                // transaction is still in progress, and the reload rebuilds the adapter so the
                // swiped-out row is drawn again.
                showDialog("Anda tidak dapat menghapus daftar transaksi selama proses transaksi masih berlangsung!", false);

                getGroupItem();
            }



        } catch (Exception e) {
            // Any exception from the lookup or from starting the requests is logged, and the list
            // is loaded again so the swiped row comes back.
            Log.e("MainActivity", e.getMessage());
            getGroupItem();
        }

    }

    /**
     * Releasing the back key asks for confirmation in a two-button dialog that cannot be
     * cancelled, so finish runs from btn_ok. super.onKeyUp is never called and false is returned
     * for every key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            LayoutInflater layoutInflater = getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.dialog_info_2button, null);
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Anda yakin ingin keluar?");
            TextView tvInfo = dialogView.findViewById(R.id.tv_info);
            tvInfo.setText("Klik Ya untuk keluar");
            final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            final Button btnOk = dialogView.findViewById(R.id.btn_ok);
            // show() returns the AlertDialog that the layout's own buttons need in order to
            // dismiss it; these buttons belong to the inflated view, not to the dialog's positive
            // or negative slots.
            final AlertDialog ad = dialog.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                    finish();
                }
            });
        }
        return false;
    }

    /**
     * isSuccess picks the icon and the title ("Informasi" or "Kesalahan") and whether OK also
     * finishes the activity; in this activity only remove calls it, always with false.
     */
    private void showDialog(String message, final boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);

        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_info_1button, null);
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
        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ad.dismiss();
                if (isSuccess)
                    finish();
            }
        });
    }

    /**
     * Registered in a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. The result is not used.
     */
    ActivityResultLauncher<Intent> startActivityItem = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The refreshed list after returning comes from onResume, not from this callback.
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });
}
