/*
 * Feeds a Spinner from the caller's address list and uses each position as its row id. Each row is
 * a single TextView from spinner_item; the spinner can pass back an old row, which is reused. Its
 * text is built from the address's name, contact name and contact address.
 */
package net.solnora.app.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.model.Address;

/**
 * Spinner rows of the buyer's addresses. An address with no name, such as the empty first entry,
 * shows "-".
 */
public class SpAddressAdapter extends BaseAdapter {

    private Context mcontext;
    private List<Address> addresses;

    public SpAddressAdapter(Context mcontext, List<Address> addresses) {
        this.mcontext = mcontext;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs spinner_item's root view to be a TextView; a recycled row only gets new
        // text.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mcontext).inflate(R.layout.spinner_item, parent, false));
        Address address = addresses.get(position);
        // Only an empty name gives the dash. Otherwise the row reads, for example, "Rumah - Dewi,
        // Jl. Kenanga 5". A null name would throw here.
        if (address.getName().equals("")) {
            view.setText("-");
        } else {
            view.setText(address.getName() + " - " + address.getContactName() + ", " + address.getContactAddress());
        }
        return view;
    }
}
