/*
 * Binds a list of Item models to rows inflated from item_buyer_item_list, one row per list entry,
 * and formats quantities and money with QFormat. The adapter keeps the caller's list itself, so
 * remove changes that list and tells RecyclerView about the single removal.
 */
package net.solnora.app.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.model.Item;
import net.solnora.app.buyer.tools.QFormat;

/**
 * Lists the items of one group with their quantity, price, total and notes.
 */
public class AdapterBuyerItem
        extends RecyclerView.Adapter<AdapterBuyerItem.ViewHolder> {

    private Context mcontext;
    private List<Item> items;

    public AdapterBuyerItem(Context mcontext, List<Item> items) {
        this.mcontext = mcontext;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buyer_item_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Item item = items.get(position);
        String noteBuyer = item.getNoteBuyer();
        String noteSeller = item.getNoteSeller();

        holder.tvName.setText(item.getName());
        // Quantity uses the form without a symbol, so 2 shows "Jumlah: 2" and 1.5 shows "Jumlah:
        // 1,5". Price and total use the Rp form, for example "Rp 15.000,00".
        holder.tvQty.setText("Jumlah: " + QFormat.rupiahNSNZ(item.getQty()));
        holder.tvPrice.setText("Harga: " + QFormat.rupiah(item.getPrice()));
        holder.tvTotalPrice.setText(QFormat.rupiah(item.getTotalPrice()));
        // An empty note shows "-". Neither note may be null, because equals is called on it.
        holder.tvNoteBuyer.setText(noteBuyer.equals("") ? "-" : noteBuyer);
        holder.tvNoteSeller.setText(noteSeller.equals("") ? "-" : noteSeller);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Removes the entry from the shared list and notifies only that position, so the rows after it
     * shift up by one. The removed item is returned to the caller.
     */
    public Item remove(int position) {
        Item item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /**
     * Looks up the six text views once, when the row is created, so binding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView
                tvName,
                tvQty,
                tvPrice,
                tvTotalPrice,
                tvNoteBuyer,
                tvNoteSeller;

        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tv_name);
            tvQty = view.findViewById(R.id.tv_qty);
            tvPrice = view.findViewById(R.id.tv_price);
            tvTotalPrice = view.findViewById(R.id.tv_total_price);
            tvNoteBuyer = view.findViewById(R.id.tv_note_buyer);
            tvNoteSeller = view.findViewById(R.id.tv_note_seller);
        }
    }
}
