/*
 * Shows the buyer's items in one group, fetched by group id from the intent, and drives that
 * group's order steps. getItemItem loads the items and the group's params from the server, sums
 * their prices and hands the params to updateStatus, which titles the screen and sets button
 * labels, visibility and the isPayment, isStatusOrder and newGroupStatus fields. The two button
 * listeners read those fields to choose the next screen. Swiping a row left deletes it on the
 * server and then reloads the list. The list also reloads on pull-to-refresh and on every resume.
 */
package net.solnora.app.buyer.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.group.ImageViewActivity;
import net.solnora.app.buyer.activity.item.AddItemMainBuyerActivity;
import net.solnora.app.buyer.activity.item.StatusActivity;
import net.solnora.app.buyer.activity.item.StatusOrderActivity;
import net.solnora.app.buyer.activity.item.UploadPembayaranActivity;
import net.solnora.app.buyer.adapter.AdapterBuyerItem;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.model.DataBuyer;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.model.Group;
import net.solnora.app.buyer.model.Item;
import net.solnora.app.buyer.tools.QFormat;
import net.solnora.app.buyer.tools.QPrefs;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemBuyerActivity extends AppCompatActivity {
    private Context context;
    private ProgressDialog progressBar;
    private RecyclerView recyclerView;
    /**
     * Not read by the list code; getItemItem builds its own local list and hands it to a new
     * adapter.
     */
    private ArrayList<Group> items;
    private AdapterBuyerItem adapterItem;
    private DataBuyer dataBuyer;
    private DataSeller dataSeller;
    /**
     * Holds the item removed by the last swipe, so the delete call can send its ids.
     */
    private Item itemSelected;
    private LinearLayout llEmpty;
    private Button btnUpdate;
    private Button btnAdd;
    private TextView tvTotalPrice;
    /**
     * Set by updateStatus for STATUS_GROUP_ORDER and STATUS_GROUP_PROCESS; both button listeners
     * then switch to payment actions.
     */
    private boolean isPayment;
    /**
     * Set by updateStatus only for STATUS_GROUP_SUBMIT_PRICE; makes btnUpdate open
     * StatusOrderActivity. It is checked before isPayment.
     */
    private boolean isStatusOrder;
    private TextView tvStatus;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Sum of getTotalPrice over the items of the last load; sent to the payment upload screen as
     * "nominal".
     */
    private double totalPrice;
    /**
     * Target status that the status screens receive as "new_group_status"; updateStatus only
     * assigns it for the in-cart, submit-price and send statuses, so other statuses keep the
     * earlier value.
     */
    private int newGroupStatus;
    private String groupName;
    /**
     * Empty unless the group params carry a payment entry; then it is the host plus the entry's
     * file_path.
     */
    private String paymentUrl;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_item);
        context = this;
        QPrefs qPrefs = new QPrefs(this);
        dataBuyer = qPrefs.getDataBuyer();
        dataSeller = qPrefs.getDataSeller();
        totalPrice = 0;
        newGroupStatus = 0;
        groupName = "";
        isPayment = false;
        isStatusOrder = false;

        // The group id from the launching intent keys every server call and every screen started
        // from here.
        Bundle ex = getIntent().getExtras();
        if (ex != null) {
            // Extract the data…
            groupId = ex.getString("group_id");
        } else {
            finish();
        }

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        llEmpty = findViewById(R.id.ll_empty);
        btnUpdate = findViewById(R.id.btn_update);
        btnAdd = findViewById(R.id.btn_add);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        tvStatus = findViewById(R.id.tv_status);

        // Both buttons stay hidden until a successful load runs updateStatus, so none can act on
        // unknown status.
        llEmpty.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // On a payment status this shows the stored proof image; otherwise it opens the add-item
        // screen for this group.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPayment) {
                    Intent i = new Intent(context, ImageViewActivity.class);
                    i.putExtra("url", paymentUrl);
                    startActivity(i);
                } else {
                    Intent i = new Intent(context, AddItemMainBuyerActivity.class);
                    i.putExtra("group_id", groupId);
                    startActivity(i);
                }
            }
        });

        // Routing by flag: an order flag goes to the order screen, a payment flag to the upload
        // screen with the total, and any other status to the general status screen. The two status
        // screens start through startActivityUpdateStatus so that an OK result closes this list.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStatusOrder) {
                    Intent i = new Intent(context, StatusOrderActivity.class);
                    i.putExtra("group_id", groupId);
                    i.putExtra("group_name", groupName);
                    i.putExtra("seller_id", dataSeller.getId());
                    i.putExtra("buyer_id", dataBuyer.getId());
                    i.putExtra("new_group_status", newGroupStatus);
                    startActivityUpdateStatus.launch(i);
                } else if (isPayment) {
                    Intent i = new Intent(context, UploadPembayaranActivity.class);
                    i.putExtra("nominal", totalPrice);
                    i.putExtra("group_id", groupId);
                    i.putExtra("seller_id", dataSeller.getId());
                    i.putExtra("buyer_id", dataBuyer.getId());
                    startActivity(i);
                } else {
                    Intent i = new Intent(context, StatusActivity.class);
                    i.putExtra("group_id", groupId);
                    i.putExtra("group_name", groupName);
                    i.putExtra("seller_id", dataSeller.getId());
                    i.putExtra("buyer_id", dataBuyer.getId());
                    i.putExtra("new_group_status", newGroupStatus);
                    startActivityUpdateStatus.launch(i);
                }
            }
        });

        // No drag flags and only LEFT swipes, so rows cannot be reordered and only a left swipe
        // starts a delete.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //Remove swiped item from list and notify the RecyclerView
                remove(viewHolder, direction);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints the background colour, delete icon and label in the space the row leaves
                // while it slides left.
                new RecyclerViewSwipeDecorator.Builder(c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                )
                        .addSwipeLeftBackgroundColor(ContextCompat.getColor(context, R.color.recycler_view_item_swipe_right_background))
                        .addSwipeLeftActionIcon(R.drawable.ic_delete_white_24dp)
                        .addSwipeLeftLabel("Delete")
                        .setSwipeLeftLabelColor(Color.WHITE)
                        .create()
                        .decorate();

                // The default drawing then moves the row by dX, after the decoration is painted
                // beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Assigned before the first showProgress call, because hiding progress also stops this
        // refresh spinner.
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads without the dialog; showProgress(false) in the callbacks ends the
                // spinner.
                getItemItem();
            }
        });

        // The dialog is shown only for this first load; onResume and refresh loads run without it.
        showProgress(true);
        getItemItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after each return to this screen, e.g. when the add-item or upload screen closes,
        // so their changes show in the list and status.
        getItemItem();
    }

    /**
     * Hiding always ends the swipe spinner too, so one call covers both dialog loads and
     * pull-to-refresh loads.
     */
    private void showProgress(boolean show) {
        if (show == true) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null) {
                return;
            }

            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * The row leaves the adapter at once, before the server answers. A reply with status true
     * reloads the list, which rebuilds the rows, total and buttons from the server. A false status
     * only shows the server message.
     */
    private void remove(final RecyclerView.ViewHolder viewHolder, int direction) {
        try {
            final int position = viewHolder.getAdapterPosition(); // Get Item's Position.
            // The adapter's remove returns the item at that position, and its id, group, seller
            // and buyer ids make up the delete request.
            itemSelected = adapterItem.remove(position);

            ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
            final Call<QResponse> call = apiInterface.buyerItemRem(
                    itemSelected.getId(),
                    itemSelected.getGroupId(),
                    itemSelected.getSellerId(),
                    itemSelected.getBuyerId()
            );

            call.enqueue(new Callback<QResponse>() {
                @Override
                public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                    QResponse qres = response.body();
                    if (qres == null) {
                        Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002." , Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean status = qres.getStatus();

                    if (status) {
                        getItemItem();
                    } else {
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<QResponse> call, Throwable t) {
                    Log.e("AppLog", t.toString());
                    // Hides the dialog and spinner even though a delete does not show them, so a
                    // failure never leaves either one showing.
                    showProgress(false);
                    Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Any exception here is only logged; the swipe produces no toast.
            Log.e("MainActivity", e.getMessage());
        }
    }

    /**
     * Loads this group's items for the stored buyer and seller. Both callbacks hide progress
     * first, so neither path leaves the dialog or spinner showing.
     */
    private void getItemItem() {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerItemList(groupId, dataBuyer.getId(), dataSeller.getId());

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();

                // A missing body means the reply could not be turned into a QResponse; the screen
                // keeps its current content.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002." , Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                if (status) {
                    JSONObject params = qres.getParams();
                    // Status and buttons are applied before the items are counted, so the
                    // empty-list branch below can override updateStatus's button visibility.
                    updateStatus(params);
                    // Reset on every load, so the total never carries over from an earlier load.
                    // For example, items whose totals are 10000 and 5000 give 15000.
                    totalPrice = 0;
                    List<Item> items = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        try {
                            Item item = new Item();
                            // An entry that fails to parse is logged and skipped: it is neither
                            // listed nor added to the total.
                            item.set(datas.getJSONObject(i));
                            items.add(item);
                            totalPrice += item.getTotalPrice();
                            Log.e("AppLog", "yoooooo i " + totalPrice + " " + item.getPrice());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("AppLog", "yoooooo i " + e.toString());
                        }
                    }

                    tvTotalPrice.setText(QFormat.rupiah(totalPrice));

                    // A new adapter replaces the old one each load, so the swipe handler's
                    // positions refer to the latest list.
                    adapterItem = new AdapterBuyerItem(context, items);
                    recyclerView.setAdapter(adapterItem);

                    // Zero entries shows the empty view and the add button and hides the update
                    // button, whatever the status set. The test counts raw entries, so if every
                    // entry fails to parse the list still counts as not empty.
                    if(datas.length() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                        btnAdd.setVisibility(View.VISIBLE);
                        btnUpdate.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                    }
                } else {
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

    /**
     * Reads name, status and payment from the group params. A missing key or bad payment JSON
     * throws, and the method stops where the exception occurred, so settings from that point on
     * keep their earlier values.
     */
    private void updateStatus(JSONObject params) {
        try {
            groupName = params.getString("name");
            int curGroupStatus = params.getInt("status");
            // The payment field is itself a JSON string; empty means no payment proof is stored
            // yet.
            String strPayment = params.getString("payment");
            paymentUrl = "";

            if(!strPayment.equals("")) {
                JSONObject json = new JSONObject(strPayment);
                // The host comes from the system property named by ApiClient.HOSTNAME_PROPERTY,
                // with a built-in default, and the file path from the payment JSON is appended to
                // it.
                paymentUrl = System.getProperty(ApiClient.HOSTNAME_PROPERTY, "https://api.store.example/") + json.getString("file_path");
            }

            setTitle(groupName);
            // Reset on every load; only status 2 sets the order flag and 3 and 4 the payment flag.
            isPayment = false;
            isStatusOrder = false;

            switch (curGroupStatus) {
                // In cart: the buyer can add items or ask the seller for a price, so both buttons
                // show and the next status is STATUS_GROUP_REQUEST_PRICE.
                case Static.STATUS_GROUP_IN_CART:
                    tvStatus.setText("Item dalam keranjang belanja.");
                    btnUpdate.setText("MINTA HARGA\nKE PENJUAL");
                    btnAdd.setText("TAMBAH\nITEM");
                    newGroupStatus = Static.STATUS_GROUP_REQUEST_PRICE;
                    btnAdd.setVisibility(View.VISIBLE);
                    btnUpdate.setVisibility(View.VISIBLE);
                    break;

                // While waiting on the seller's price the buyer has no action, so both buttons
                // hide.
                case Static.STATUS_GROUP_REQUEST_PRICE:
                    tvStatus.setText("Menunggu harga dari penjual.");
                    btnUpdate.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    break;

                // After the seller submits a price, btnUpdate takes the order path to
                // StatusOrderActivity with STATUS_GROUP_ORDER as the next status.
                case Static.STATUS_GROUP_SUBMIT_PRICE:
                    btnUpdate.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                    btnUpdate.setText("ORDER");
                    tvStatus.setText("Menunggu Konfirmasi Pembeli.");
                    newGroupStatus = Static.STATUS_GROUP_ORDER;
                    isStatusOrder = true;
                    break;

                // Ordered and in-process share the payment path: btnUpdate uploads proof, and
                // btnAdd appears only when a proof URL exists to view.
                case Static.STATUS_GROUP_ORDER:
                case Static.STATUS_GROUP_PROCESS:
                    tvStatus.setText("Menunggu konfirmasi penjual.");
                    btnUpdate.setText("KIRIM BUKTI PEMBAYARAN");
                    btnUpdate.setVisibility(View.VISIBLE);
                    isPayment = true;
                    if (paymentUrl.equals("")) {
                        btnAdd.setVisibility(View.GONE);
                    } else {
                        btnAdd.setText("LIHAT BUKTI PEMBAYARAN");
                        btnAdd.setVisibility(View.VISIBLE);
                    }
                    break;

                // Once sent, btnUpdate takes the general status path with STATUS_GROUP_DELIVERED
                // as the target.
                case Static.STATUS_GROUP_SEND:
                    tvStatus.setText("Dikirim oleh penjual.");
                    btnAdd.setVisibility(View.GONE);
                    btnUpdate.setVisibility(View.VISIBLE);
                    btnUpdate.setText("Terima Barang");
                    newGroupStatus = Static.STATUS_GROUP_DELIVERED;
                    break;

                // Unlisted statuses hide both buttons, leaving the status text from the previous
                // load.
                default:
                    btnUpdate.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. An OK result from a status screen closes this list, and any other result
     * leaves it open.
     */
    ActivityResultLauncher<Intent> startActivityUpdateStatus = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                }
            });
}
