/*
 * Shows a searchable list of stock items, each with its lower-cased name and formatted price, and
 * turns a tap into the start of the add-item screen for one group. The full list sits in inputs
 * and the shown list in filters. Both start as the same list, and getFilter swaps filters for a
 * matching subset. Binding and counting read only filters. A tap sends the group id and the tapped
 * stock's id, name and price as extras, then finishes the hosting screen, so the context given
 * must be an Activity.
 */
package net.solnora.app.buyer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.item.AddItemFromListBuyerActivity;
import net.solnora.app.buyer.inter.ItemPosClickListener;
import net.solnora.app.buyer.model.Stock;
import net.solnora.app.buyer.tools.QFormat;

public class AdapterBuyerAddItem extends RecyclerView.Adapter<AdapterBuyerAddItem.MyViewHolder> implements Filterable {

    private Context mcontext;
    /**
     * The caller's own list, not a copy, so changes the caller makes to it show up on the next
     * filter run.
     */
    private ArrayList<Stock> inputs;
    /**
     * The list currently shown: either inputs itself or a new subset built by the filter.
     */
    private ArrayList<Stock> filters;
    private String cart;
    private String groupId;

    public AdapterBuyerAddItem(Context mcontext, ArrayList<Stock> inputs, String groupId) {
        this.mcontext = mcontext;
        this.inputs = inputs;
        this.filters = inputs;
        this.groupId = groupId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_add_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Positions refer to filters, so after a search they index the subset, not inputs.
        final Stock stock = filters.get(position);
        final double harga = stock.getPrice();

        holder.tvStock.setText(QFormat.toLower(stock.getName()));
        holder.tvHarga.setText(QFormat.rupiahNSNZ(harga));

        // The listener is replaced on every bind and uses the stock captured here, not the pos it
        // receives, so a recycled holder sends the item it now shows.
        holder.setClickListener((view, pos) -> {

            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            Intent i = new Intent(mcontext, AddItemFromListBuyerActivity.class);
            i.putExtra("group_id", groupId);
            i.putExtra("stock_id", stock.getStockId());
            i.putExtra("name", stock.getName());
            i.putExtra("price", harga);
            // The hosting screen is finished right after the add screen starts; the cast throws
            // ClassCastException if the adapter was built with a non-Activity context.
            mcontext.startActivity(i);
            Log.e("DevLog", "" + harga);
            ((Activity) mcontext).finish();
        });

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * method untuk melakukan algoritma sortir
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Stock> filtered;

                // An empty query restores inputs itself rather than a copy, so afterwards filters
                // and inputs are the same list again.
                if (charString.isEmpty()) {
                    filtered = inputs;
                } else {
                    ArrayList<Stock> filteredList = new ArrayList<>();
                    // Matching is a case-insensitive substring test on the name: query "ber" keeps
                    // "Beras Merah" and drops "Gula".
                    for (Stock row : inputs) {
                        // proses filtrasi
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                // Runs on the filter's own thread: the shown list changes only in publishResults.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                filterResults.count = filtered.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. The unchecked cast holds because performFiltering
                // stores an ArrayList<Stock>, and notifyDataSetChanged redraws every row because
                // the subset can differ anywhere.
                filters = (ArrayList<Stock>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Builds a non-cancelable dialog with the message and one button. The button's listener is
     * attached after show() so it can reference the dialog that show() returns.
     */
    private void showDescInfo(final String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);

        View view = LayoutInflater.from(mcontext).inflate(R.layout.dialog_info_1button, null);

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");

        TextView tvMessage = view.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = view.findViewById(R.id.btn_ok);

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
     * Forwards a tap on the card to the listener that the latest bind installed, together with the
     * holder's position.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvStock, tvHarga;
        private ItemPosClickListener clickListener;
        private int qStock;

        public MyViewHolder(View view) {
            super(view);

            tvStock = view.findViewById(R.id.tv_stock);
            tvHarga = view.findViewById(R.id.tv_price);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getPosition());
        }

        public void setClickListener(ItemPosClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

}
