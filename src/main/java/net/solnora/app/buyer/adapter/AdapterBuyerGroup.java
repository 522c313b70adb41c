/*
 * Lists groups, showing for each row its name, date, two notes, a comma-joined list of item names,
 * a status label and a total price. The total is computed from the group's JSON item array and
 * counts only items whose status equals STATUS_ITEM_READY. Tapping a row opens the group's item
 * screen with its id, name and status. The clear, setItem, addItem and remove helpers change the
 * caller's own list.
 */
package net.solnora.app.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.main.ItemBuyerActivity;
import net.solnora.app.buyer.model.Group;
import net.solnora.app.buyer.tools.QFormat;
import net.solnora.app.buyer.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterBuyerGroup
        extends RecyclerView.Adapter<AdapterBuyerGroup.ViewHolder> {

    private Context mcontext;
    private List<Group> groups;

    public AdapterBuyerGroup(Context mcontext, List<Group> groups) {
        this.mcontext = mcontext;
        this.groups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buyer_group_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Both notes have equals called on them below, so a group must carry non-null notes; empty
        // ones display as "-".
        String noteBuyer = groups.get(position).getNoteBuyer();
        String noteSeller= groups.get(position).getNoteSeller();

        final int status = groups.get(position).getStatus();

        String nameStr = "";

        double total = 0;

        // A JSONException stops work on that item only. If name fails, nothing of the item is
        // added. If status, price or qty fails, its name is still listed but nothing is added to
        // the total.
        JSONArray ja = groups.get(position).getItems();

        for (int i=0; i<ja.length(); i++) {
            try {
                JSONObject json = ja.getJSONObject(i);

                nameStr += json.getString("name");

                // The separator follows every index but the last: names Rice, Sugar, Oil give
                // "Rice, Sugar, Oil".
                if (i<(ja.length()-1)) {
                    nameStr += ", ";
                }

                int st = json.getInt("status");
                double price = json.getDouble("price");
                double qty = json.getDouble("qty");

                // Worked total: Rice ready at 12000 x 2 and Sugar not ready at 15000 x 1 gives
                // 24000, because Sugar is skipped. qty is a double, so fractional quantities are
                // multiplied as given.
                if (st == Static.STATUS_ITEM_READY) {
                    double nt = price * qty;

                    total += nt;

                    Log.e("DevLog", total + "  " + nt);
                }
            } catch (JSONException e) {

            }
        }

        if (noteSeller.equals("")) {
            noteSeller = "-";
        }
        if (noteBuyer.equals("")) {
            noteBuyer = "-";
        }
        // An empty array, or one whose names all failed to read, leaves nameStr empty, and that
        // displays as "-".
        if (nameStr.equals("")) {
            nameStr = "-";
        }


        holder.tvName.setText(groups.get(position).getName());
        holder.tvTotalPrice.setText(QFormat.rupiah(total));
        holder.tvNoteBuyer.setText(noteBuyer);
        holder.tvNoteSeller.setText(noteSeller);
        holder.tvDate.setText(groups.get(position).getDate());
        holder.tvCart.setText(nameStr);


        // Each listed group status constant gets its own label, and any other value shows "-".
        switch (status) {
            case Static.STATUS_GROUP_IN_CART:
                holder.tvStatus.setText("keranjang");
                break;
            case Static.STATUS_GROUP_REQUEST_PRICE:
                holder.tvStatus.setText("minta harga");
                break;
            case Static.STATUS_GROUP_SUBMIT_PRICE:
                holder.tvStatus.setText("konfirmasi Pembeli");
                break;
            case Static.STATUS_GROUP_ORDER:
                holder.tvStatus.setText("konfirmasi Penjual");
                break;
            case Static.STATUS_GROUP_PROCESS:
                holder.tvStatus.setText("diproses");
                break;
            case Static.STATUS_GROUP_SEND:
                holder.tvStatus.setText("dikirim");
                break;
            case Static.STATUS_GROUP_CANCEL:
                holder.tvStatus.setText("ditolak");
                break;
            case Static.STATUS_GROUP_DELIVERED:
                holder.tvStatus.setText("diterima");
                break;
            default:
                holder.tvStatus.setText("-");
                break;
        }

        // The id and name are re-read at click time from the row's current position, while
        // status is the value captured at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id, name;
                int position = holder.getAdapterPosition();

                id = groups.get(position).getGroupId();
                name = groups.get(position).getName();

                Intent i = new Intent(mcontext, ItemBuyerActivity.class);
                i.putExtra("group_id",  id);
                i.putExtra("group_name", name);
                i.putExtra("status", status);

                mcontext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public void clear() {
        groups.clear();
    }

    /**
     * Clearing first empties the list any other owner holds, so passing the current list in leaves
     * it empty; the view is not notified.
     */
    public void setItem(List<Group> items) {
        groups.clear();
        groups = items;
    }

    /**
     * Out-of-range insert positions are swallowed and leave the list and view unchanged.
     */
    public void addItem(Group group, int position) {
        try {
            groups.add(position, group);
            notifyItemInserted(position);
        } catch (Exception e){}
    }

    /**
     * An invalid position throws from get before the try. A valid one removes the group, notifies
     * the view and returns the group.
     */
    public Group remove(int position) {
        Group group = groups.get(position);

        try {
            groups.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e){}

        return group;
    }

    public Group getItem(int position) {
        return groups.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView
                tvName,
                tvDate,
                tvTotalPrice,
                tvStatus,
                tvNoteBuyer,
                tvNoteSeller,
                tvCart;


        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tv_name);
            tvDate = view.findViewById(R.id.tv_date);
            tvTotalPrice = view.findViewById(R.id.tv_total_price);
            tvStatus = view.findViewById(R.id.tv_status);
            tvNoteBuyer = view.findViewById(R.id.tv_note_buyer);
            tvNoteSeller = view.findViewById(R.id.tv_note_seller);
            tvCart = view.findViewById(R.id.tv_cart);
        }
    }
}
