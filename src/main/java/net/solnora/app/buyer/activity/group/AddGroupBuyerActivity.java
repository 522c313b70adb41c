/*
 * Creates a new buyer group from a form whose name field is prefilled with a timestamp. The OK
 * button passes the trimmed name and note to addGroupItem. addGroupItem rejects an empty name with
 * a toast; otherwise it posts the seller id and buyer id stored in QPrefs, the name, the note and
 * Static.STATUS_GROUP_IN_CART to the buyerGroupAdd endpoint. On a true status the returned data
 * array is parsed into Group objects and the activity finishes with RESULT_OK. Cancel finishes
 * with RESULT_CANCELED, so the caller can tell whether a group was added. Server errors and
 * failures appear as toasts while the screen stays open.
 */
package net.solnora.app.buyer.activity.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.solnora.app.buyer.R;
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

public class AddGroupBuyerActivity extends AppCompatActivity {

    private Context context;
    private Button btnOke, btnCancel;
    private EditText etName, etNote;
    private ProgressDialog progressBar;

    /**
     * Both are read once in onCreate, and their ids go with every add request.
     */
    private DataSeller dataSeller;
    private DataBuyer dataBuyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add_group);

        context = this;
        QPrefs qPrefs = new QPrefs(context);
        dataBuyer = qPrefs.getDataBuyer();
        dataSeller = qPrefs.getDataSeller();

        progressBar = new ProgressDialog(context,R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Large);

        etName = findViewById(R.id.et_name);
        etNote = findViewById(R.id.et_note);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOke = findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED lets the launching screen tell a cancel apart from a successful
                // add.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note may be empty; addGroupItem checks only the name.
                String name = etName.getText().toString().trim();
                String note = etNote.getText().toString().trim();

                addGroupItem(name, note);
            }
        });

        // default group name is the current timestamp
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSS");
        // The pattern gives year, month, day, hour, minute and second, then milliseconds padded to
        // at least two digits, so the default name is made only of digits.
        Date date = new Date();
        String strDate = formatter.format(date);

        // Only a starting value: the user can overwrite it, and clearing it triggers the
        // empty-name toast.
        etName.setText(strDate);
    }

    private void addGroupItem(String name, String note){

        // The spinner is shown before validation, and each exit path below hides it again,
        // including the empty-name return.
        showProgress(true);
        if (name.equals("")){
            Toast.makeText(context, "Nama item tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            showProgress(false);
            return;
        }

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        // Static.STATUS_GROUP_IN_CART is sent as the status of the new group.
        Call<QResponse>  call = apiInterface.buyerGroupAdd(dataSeller.getId(), dataBuyer.getId(), name, note, Static.STATUS_GROUP_IN_CART);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null){
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                }else{
                    // getDatas is read before status is checked. On a true status each element is
                    // parsed into a Group, and an element that throws JSONException is printed and
                    // skipped while the rest are kept.
                    JSONArray datas = qres.getDatas();
                    boolean status = qres.getStatus();
                    if (status){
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

                        // RESULT_OK tells the launching screen that the server accepted the new
                        // group.
                        setResult(RESULT_OK);
                        finish();

                    }else{
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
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
     * Uses the same null and isShowing guards as the other screens, so hiding twice or before the
     * dialog appears does nothing.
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
