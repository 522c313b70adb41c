/*
 * Lists saved addresses and hands each row's edit and delete actions to separate address screens
 * through intent extras. The adapter works directly on the list passed in, and clear, setItem,
 * addItem and remove change that list. addItem and remove also notify the view, while clear and
 * setItem do not.
 */
package net.solnora.app.buyer.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.address.AddressListRemActivity;
import net.solnora.app.buyer.activity.address.AddressListUpdateActivity;
import net.solnora.app.buyer.model.Address;
import net.solnora.app.buyer.tools.OnSingleClickListener;

public class AdapterBuyerAddress
        extends RecyclerView.Adapter<AdapterBuyerAddress.ViewHolder> {

    private Context mcontext;
    private List<Address> addresses;
    private AlertDialog.Builder dialog;
    /**
     * Created once in the constructor with the ThemeProgress style and a large spinner;
     * setCancelable(false) keeps the back key from dismissing it.
     */
    private ProgressDialog progressBar;

    public AdapterBuyerAddress(Context mcontext, List<Address> addresses) {
        this.mcontext = mcontext;
        this.addresses = addresses;

        progressBar = new ProgressDialog(mcontext, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buyer_address_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Id, buyer id and name are captured at bind for the delete action, and a recycled holder
        // gets fresh captures on its next bind.
        final String addressId = addresses.get(position).getAddressId();
        final String buyerId = addresses.get(position).getBuyerId();
        final String name = addresses.get(position).getName();
        String contactName = addresses.get(position).getContactName();
        String contactNoHp = addresses.get(position).getContactNoHp();
        String contactAddress = addresses.get(position).getContactAddress();

        // These values must be non-null because equals is called on them; an empty one is shown as
        // "-" so the field still displays a mark.
        if (contactName.equals("")) {
            contactName = "-";
        }

        if (contactNoHp.equals("")) {
            contactNoHp = "-";
        }

        if (contactAddress.equals("")) {
            contactAddress = "-";
        }

        holder.tvName.setText(name);
        holder.tvContactName.setText(contactName);
        holder.tvContactNoHp.setText(contactNoHp);
        holder.tvContactAddress.setText(contactAddress);
        // Delete only opens the removal screen with the row's name, address id and buyer id; this
        // tap does not change the list here.
        holder.btnDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(mcontext, AddressListRemActivity.class);
                i.putExtra("name", name);
                i.putExtra("address_id", addressId);
                i.putExtra("buyer_id", buyerId);
                mcontext.startActivity(i);
            }
        });

        holder.btnEdit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Edit re-reads the list at the row's current position on click and sends the raw
                // values, so empty fields go out as "" rather than "-".
                int position = holder.getAdapterPosition();
                // The position must be valid: getAdapterPosition can return NO_POSITION (-1) for a
                // row pending removal, and get(-1) throws.
                String addressId = addresses.get(position).getAddressId();
                String name = addresses.get(position).getName();
                String contactName = addresses.get(position).getContactName();
                String contactNoHp = addresses.get(position).getContactNoHp();
                String contactAddress = addresses.get(position).getContactAddress();
                int isDefault = addresses.get(position).getIsDefault();

                Intent i = new Intent(mcontext, AddressListUpdateActivity.class);

                i.putExtra("address_id", addressId);
                i.putExtra("name", name);
                i.putExtra("contact_name", contactName);
                i.putExtra("contact_no_hp", contactNoHp);
                i.putExtra("contact_address", contactAddress);
                i.putExtra("is_default", isDefault);
                mcontext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Empties the caller's list without notifying the view, so a caller that clears must notify
     * the adapter itself.
     */
    public void clear() {
        addresses.clear();
    }

    /**
     * Clearing comes before the swap, so any other holder of the old list sees it emptied, and
     * passing the current list in leaves it empty. No notify call is made.
     */
    public void setItem(List<Address> items) {
        addresses.clear();
        addresses = items;
    }

    /**
     * An out-of-range position makes add throw before the notify, and the exception is swallowed,
     * so the list and view stay unchanged. On a 3-item list, position 3 appends and position 4 is
     * ignored.
     */
    public void addItem(Address address, int position) {
        try {
            addresses.add(position, address);
            notifyItemInserted(position);
        } catch (Exception e){}
    }

    /**
     * get runs outside the try, so an invalid position throws to the caller. Otherwise the item is
     * removed, later rows shift up by one, and the removed item is returned.
     */
    public Address remove(int position) {
        Address address = addresses.get(position);

        try {
            addresses.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e){}

        return address;
    }

    public Address getItem(int position) {
        return addresses.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView
                tvName,
                tvContactName,
                tvContactNoHp,
                tvContactAddress;
        public Button
                btnEdit,
                btnDelete;


        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tv_name);
            tvContactName = view.findViewById(R.id.tv_contact_name);
            tvContactNoHp = view.findViewById(R.id.tv_contact_no_hp);
            tvContactAddress = view.findViewById(R.id.tv_contact_address);
            btnEdit = view.findViewById(R.id.btn_edit);
            btnDelete = view.findViewById(R.id.btn_delete);
        }
    }
}
