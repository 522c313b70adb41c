/*
 * Lists sellers by name and address, and a tap picks one: its id and raw data are written through
 * QPrefs and the hosting screen is finished, so the context must be an Activity. The clear,
 * setItem, addItem and remove helpers change the caller's own list.
 */
package net.solnora.app.buyer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.model.DataSeller;
import net.solnora.app.buyer.tools.QPrefs;

public class AdapterToko
        extends RecyclerView.Adapter<AdapterToko.ViewHolder> {

    private Context mcontext;
    private List<DataSeller> dataSellers;

    public AdapterToko(Context mcontext, List<DataSeller> dataSellers) {
        this.mcontext = mcontext;
        this.dataSellers = dataSellers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_toko_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvName.setText(dataSellers.get(position).getTokoName());
        holder.tvAddress.setText(dataSellers.get(position).getTokoAddress());

        // The tapped seller is read at click time from the holder's current adapter position, so
        // the saved entry matches the row now shown, provided that position is valid.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seller id and raw data are stored as a pair taken from the same DataSeller
                // entry.
                QPrefs qPrefs = new QPrefs(mcontext);
                int position = holder.getAdapterPosition();

                qPrefs.setSellerId(dataSellers.get(position).getId());
                qPrefs.setDataSeller(dataSellers.get(position).getRawData());
                ((Activity) mcontext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSellers.size();
    }

    public void clear() {
        dataSellers.clear();
    }

    /**
     * Clears the old list before adopting items, so passing the current list empties it; no notify
     * is made.
     */
    public void setItem(List<DataSeller> items) {
        dataSellers.clear();
        dataSellers = items;
    }

    /**
     * An out-of-range position is swallowed, and the list stays unchanged.
     */
    public void addItem(DataSeller dataSeller, int position) {
        try {
            dataSellers.add(position, dataSeller);
            notifyItemInserted(position);
        } catch (Exception e){}
    }

    /**
     * get throws for an invalid position before the try is reached.
     */
    public DataSeller remove(int position) {
        DataSeller dataSeller = dataSellers.get(position);

        try {
            dataSellers.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e){}

        return dataSeller;
    }

    public DataSeller getItem(int position) {
        return dataSellers.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView
                tvName,
                tvAddress;
        public ImageView
                ivLogo;


        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tv_name);
            tvAddress = view.findViewById(R.id.tv_address);
        }
    }
}
