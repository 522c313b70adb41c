/*
 * Builds the account screen from its layout and wires its two buttons. Each button starts one
 * activity with no extras: the transaction list or the address list. Both listeners are separate
 * OnSingleClickListener instances, so each button on its own drops a second tap that comes within
 * a second of the first.
 */
package net.solnora.app.buyer.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.activity.address.AddressListActivity;
import net.solnora.app.buyer.tools.OnSingleClickListener;

/**
 * The buyer's account menu: it opens the transaction list and the address book.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate, before the listeners exist; the anonymous listeners
     * use it as the Intent's context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        context = this;
        setTitle("Akun");

        Button btnTrx = findViewById(R.id.btn_trx);
        Button btnAddress = findViewById(R.id.btn_address);

        btnTrx.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(context, TrxListActivity.class);
                startActivity(i);
            }
        });

        btnAddress.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(context, AddressListActivity.class);
                startActivity(i);
            }
        });
    }
}
