/*
 * Collects a bank account's holder name, account number (entered twice), bank name, IFSC code and
 * account type, then validates them and posts them to the payment service. validateAndSave copies
 * the trimmed field text into instance fields that getRequestBody reads later, so save only sends
 * values from a validation that passed. When the server returns error code 1000, bank setup is
 * recorded in shared preferences and the activity finishes with RESULT_OK. Back navigation clears
 * the shared pending share-ride request and finishes with RESULT_CANCELED.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.PendingShareRideRequest;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.RazorPayStatusUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddAccountInfoActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = AddAccountInfoActivity.class.getCanonicalName();
    /**
     * Four letters, a digit, then six letters or digits. For example, "ABCD0123456" and
     * "ABCD0A1B2C3" match.
     */
    private static final String IFSC_CODE_REGEX = "^[A-Za-z]{4}[0-9][A-Za-z0-9]{6}$";
    private EditText etAccountHolder, etAccountNumber, etConfirmAccountNumber, etBankName, etIFSCCode;
    private Button btnAccountType, btnSave;
    private TextView tvTitle;

    /**
     * These are written by validateAndSave and read by getRequestBody. After a failed attempt some
     * may hold new values while others keep earlier ones; only a fully passed validation leaves
     * all five consistent.
     */
    private String accountHolder, accountNumber, confirmAccountNumber, bankName, ifscCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account_details);
        setToolBar();
        initializeViews();
    }

    private void initializeViews() {
        etAccountHolder = findViewById(R.id.etAccountHolder);
        etAccountNumber = findViewById(R.id.etAccountNumber);
        etConfirmAccountNumber = findViewById(R.id.etConfirmAccountNumber);
        etBankName = findViewById(R.id.etBankName);
        etIFSCCode = findViewById(R.id.etIFSCCode);
        btnAccountType = findViewById(R.id.btnAccountType);
        // The button text itself holds the selected account type. It starts as index 0, "Savings",
        // and is sent unchanged as AccountType.
        btnAccountType.setText(getAccountTypes().get(0));
        btnAccountType.setOnClickListener(this);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
    }

    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title view is looked up and set only when the layout has a toolbar.
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.add_account);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar arrow goes through onBackPressed, so it gets the same cancel
                    // result and pending-request clearing as the system back key.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                validateAndSave();
                break;
            case R.id.btnAccountType:
                showAlertDialogWithAccountType();
                break;
        }
    }

    /**
     * Each check returns at the first failure and shows exactly one toast. The checks run in this
     * order: holder name, account number, confirmation, match, bank name, IFSC present, IFSC
     * format.
     */
    private void validateAndSave() {
        accountHolder = etAccountHolder.getText().toString().trim();
        if (TextUtils.isEmpty(accountHolder)) {
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.provide_full_name), Toast.LENGTH_LONG).show();
            return;
        }
        accountNumber = etAccountNumber.getText().toString().trim();
        if (TextUtils.isEmpty(accountNumber)) {
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.provide_account_number), Toast.LENGTH_LONG).show();
            return;
        }
        confirmAccountNumber = etConfirmAccountNumber.getText().toString().trim();
        if (TextUtils.isEmpty(confirmAccountNumber)) {
            // An empty confirmation field shows the same message as an empty account number.
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.provide_account_number), Toast.LENGTH_LONG).show();
            return;
        }
        // The comparison ignores case, so "12ab" and "12AB" count as matching.
        if (!accountNumber.equalsIgnoreCase(confirmAccountNumber)) {
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.account_number_dooesnt_match), Toast.LENGTH_LONG).show();
            return;
        }
        bankName = etBankName.getText().toString().trim();
        if (TextUtils.isEmpty(bankName)) {
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.provide_bank_name), Toast.LENGTH_LONG).show();
            return;
        }
        ifscCode = etIFSCCode.getText().toString().trim();
        if (TextUtils.isEmpty(ifscCode)) {
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.provide_ifsc_code), Toast.LENGTH_LONG).show();
            return;
        }
        // Pattern.matches needs the whole string to match, which here means exactly 11 characters.
        // "ABCD0123456" passes. "ABC00123456" fails because its fourth character is a digit.
        // Surrounding spaces were already trimmed, so they cannot cause a failure.
        if (!Pattern.matches(IFSC_CODE_REGEX, ifscCode)) {
            Toast.makeText(AddAccountInfoActivity.this, getString(R.string.provide_valid_ifsc_code), Toast.LENGTH_LONG).show();
            return;
        }

        // The keyboard is hidden only after every check has passed, just before the request is
        // sent.
        hideKeyboard();
        save();
    }

    private void save() {
        WebService webService = new WebService(AddAccountInfoActivity.this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.saving);
        webService.setUrl("https://api.carpool.example/M2SPaymentService.svc/InsertAccountDetails");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);
                // Only code 1000 counts as success. Any other code shows a generic error toast
                // without finishing, so the form stays filled and the user can try again.
                if (statusResponse.getErrorCode() == 1000) {
                    SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(AddAccountInfoActivity.this);
                    // Marks bank setup as done and resets the account status to registration in
                    // process before returning RESULT_OK to the caller.
                    sharedPreferenceManager.setBooleanValue("hasSetupBankAccount", true);
                    sharedPreferenceManager.setAccountStatus(RazorPayStatusUtils.REGISTRATION_IN_PROCESS);
                    setResult(RESULT_OK);
                    finish();
                }else {
                    Toast.makeText(AddAccountInfoActivity.this,AddAccountInfoActivity.this.getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }
    private JSONObject getRequestBody() {
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject();
            // The customer id is read from shared preferences at the moment the request is built,
            // not when the screen opens.
            jsonObject.put("CustomerId",new SharedPreferenceManager(AddAccountInfoActivity.this).getCustomerId());
            jsonObject.put("AccountNumber",accountNumber);
            jsonObject.put("BankName",bankName);
            jsonObject.put("IFSCCode",ifscCode);
            jsonObject.put("AccountHolderName",accountHolder);
            // The type comes from the button label, so it is whichever entry the dialog last set,
            // or "Savings" by default.
            jsonObject.put("AccountType",btnAccountType.getText().toString());
            LogUtils.LOGD(TAG,jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }
    private HashMap<String,String> getHeader(){
        HashMap<String,String> header=new HashMap<>();
        header.put("Accept","application/json");
        header.put("Content-Type","application/json; charset=utf-8");
        return header;
    }
    private void showAlertDialogWithAccountType(){
        final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(AddAccountInfoActivity.this, R.style.MyDialogTheme)).create();
        // This reuses a list layout from elsewhere in the app and relies only on its ListView
        // having the id lv.
        View v = getLayoutInflater().inflate(R.layout.list_country_codes, null);
        alert.setView(v);
        ListView lv = (ListView) v.findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getAccountTypes()));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
                // The tapped position indexes a freshly built list. That list has the same order
                // as the adapter's list, so the label always matches the row shown.
                btnAccountType.setText(getAccountTypes().get(position));
            }
        });
        alert.show();
    }
    /**
     * A new list is built on each call. Its order matters, because index 0 is the default and
     * dialog positions are looked up in it.
     */
    private List<String> getAccountTypes() {
        List <String> accountTypes = new ArrayList<>();
        accountTypes.add("Savings");
        accountTypes.add("Current");
        return accountTypes;
    }

    @Override
    public void onBackPressed() {
        // The shared pending-ride singleton is cleared before returning. The activity finishes
        // directly instead of calling the superclass back handling.
        PendingShareRideRequest.getInstance().setAllToNull();
        setResult(RESULT_CANCELED);
        finish();
    }
}
