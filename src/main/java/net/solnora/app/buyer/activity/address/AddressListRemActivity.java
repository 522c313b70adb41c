/*
 * Shows a confirmation screen for deleting one buyer address; its display name, address id and
 * buyer id arrive as intent extras. onCreate puts the name into the prompt and wires two buttons:
 * cancel closes the screen, and confirm calls remove, which sends both ids to the buyerAddressRem
 * endpoint asynchronously through Retrofit. A true status closes the screen, a false status shows
 * the server's message in a toast, a missing body shows a generic error toast, and a network
 * failure logs the throwable and shows another toast.
 */
package net.solnora.app.buyer.activity.address;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.buyer.R;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.api.QResponse;
import net.solnora.app.buyer.tools.OnSingleClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressListRemActivity extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressBar;

    private TextView tvInfo;
    private Button btnCancel, btnOk;

    /**
     * Values copied from the launching intent; they stay null when no extras were passed.
     */
    private String name, addressId, buyerId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list_rem);

        context = this;

        // Each string is read with getString, which returns null for a missing key, so a partial
        // set of extras still passes this check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            addressId = extras.getString("address_id");
            buyerId = extras.getString("buyer_id");
        } else {
            finish();
        }

        // Built once here and reused by showProgress; setCancelable(false) keeps the user from
        // dismissing it.
        progressBar = new ProgressDialog(context,R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);
        tvInfo = findViewById(R.id.tv_info);

        // The address name is placed in quotes inside the confirmation prompt.
        tvInfo.setText("Apakah Anda ingin menghapus alamat dengan nama \"" + name + "\"?");

        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });

        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Sends the ids captured in onCreate; this button is the only place a delete
                // request is made.
                remove(addressId, buyerId);
            }
        });
    }

    /**
     * Enqueues the delete call and returns at once; the callbacks run later on the main thread.
     * The try/catch covers only building and enqueuing the call, not code inside the callbacks.
     */
    private void remove(String addressId, String buyerId){

        try {
            ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
            Call<QResponse> call = apiInterface.buyerAddressRem(addressId, buyerId);
            call.enqueue(new Callback<QResponse>() {
                @Override
                public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                    // Retrofit's body() is null when the HTTP response is not successful or has no
                    // content; that case gets the fixed error text.
                    QResponse qres = response.body();
                    if (qres == null){
                        Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    }else{
                        boolean status = qres.getStatus();
                        if (status){
                            // Success only closes the screen; no result is set for the caller
                            // here.
                            finish();
                        }else{
                            Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<QResponse> call, Throwable t) {
                    Log.e("AkhAl", t.toString());
                    showProgress(false);
                    Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it twice is harmless.
     */
    private void showProgress(boolean show){
        if(show){
            if(progressBar != null){
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }else{
            if(progressBar == null)return;
            if(progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
    }
}
