/*
 * Shows the message thread between the signed-in customer, whose id comes from
 * SharedPreferenceManager, and another customer, whose id comes from the intent extra
 * "sharedCustomerId", and lets the user send new messages. onCreate reads the extra, builds the
 * toolbar and a reversed RecyclerView, then requests page 1 of GetMessages; a non-empty reply
 * replaces customerMessageModel and messagesList and rebuilds the adapter. When the adapter calls
 * its load-more listener, a null placeholder row is added, currentPage is raised and the next page
 * is requested and appended to messagesList. Sending posts the text to SendEmail and at once
 * inserts a local message at index 0, without waiting for the reply.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.adapters.MessagesAdapter;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.interfaces.OnLoadMoreListener;
import com.garmevel.android.models.CustomerMessageModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick switches on the view id and handles only the
 * send icon.
 */
public class CustomerMessageActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = CustomerMessageActivity.class.getName();

    private RecyclerView recyclerView;
    private EditText etMessage;
    private ImageView ivSend;
    private MessagesAdapter messagesAdapter;
    /**
     * Value sent as PageNumber. It starts at 1 and is incremented before each load-more request,
     * and rolled back when that request fails.
     */
    private int currentPage = 1;
    /**
     * Starts as an empty model, so the first adapter and the Messages factory in onClick have a
     * non-null model before any reply arrives.
     */
    private CustomerMessageModel customerMessageModel = new CustomerMessageModel();
    /**
     * Begins empty; the first non-empty page replaces it with the reply's list, load-more adds
     * placeholders and pages to its end, and sending adds at index 0.
     */
    private List<CustomerMessageModel.Messages> messagesList = new ArrayList<>();
    /**
     * The signed-in customer's id, sent as CustomerId in page requests and set as SenderId on
     * locally added messages.
     */
    private int customerId;
    /**
     * The other customer's id, -1 when the extra is missing; sent as SharedCustomerId and as the
     * only element of ToCustomerId.
     */
    private int sharedCustomerId;
    private TextView tvUserName;
    private ImageView ivUserProfilePic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Crashlytics is set up before super.onCreate, so it is active for the rest of the setup.
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_layout);

        // Read before the first request, because getCustomersMessageRequest puts it in the body.
        sharedCustomerId = getSharedCustomerIdFromBundle();

        initializeViews();

        // Must be set before the next line: the request body is built at once, and without this it
        // would carry the int default 0.
        customerId = new SharedPreferenceManager(CustomerMessageActivity.this).getCustomerId();

        // The first load uses page 1; load-more raises currentPage from here.
        getCustomerMessageList(currentPage);
    }

    /**
     * Retrieve intent data
     *
     * @return - shared customer id
     */
    private int getSharedCustomerIdFromBundle() {
        // -1 is what is sent to the server when there are no extras or the key is absent.
        int sharedCustomerId = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sharedCustomerId = bundle.getInt("sharedCustomerId", -1);
        }

        return sharedCustomerId;
    }

    /**
     * Initialize views
     */
    private void initializeViews() {

        // The toolbar goes first so tvUserName and ivUserProfilePic are looked up before any reply
        // reaches setUserDetails.
        setToolbar();

        etMessage = (EditText) findViewById(R.id.etMessage);
        ivSend = (ImageView) findViewById(R.id.ivSend);
        ivSend.setOnClickListener(this);

        setupRecyclerView();
    }

    /**
     * Setup Recyclerview
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Declares that item changes do not change the RecyclerView's own size, so it can skip
        // relayout of itself on inserts and removals.
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(CustomerMessageActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverse layout, adapter position 0 is drawn at the bottom and higher positions
        // stack upward, so a message inserted at index 0 in onClick appears as the bottom row.
        layoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is first built over the still-empty model; later replies and the first sent
        // message rebuild it.
        setAdapterToRecyclerView();
    }

    /**
     * Set adapter to recyclerview
     */
    private void setAdapterToRecyclerView() {
        // On the first call, from setupRecyclerView, customerMessageModel has no messages yet. Each
        // call builds a new adapter and listener, replacing the previous ones.
        messagesAdapter = new MessagesAdapter(CustomerMessageActivity.this, customerMessageModel);
        // The adapter calls this; post runs loadMore on a later pass of the UI loop, so the list
        // is not changed inside the RecyclerView callback that triggered it.
        messagesAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                });
            }
        });

        // Replaces any earlier adapter, so all rows are rebound from the new one.
        recyclerView.setAdapter(messagesAdapter);
    }

    /**
     * Setup toolbar
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar, tvUserName and ivUserProfilePic stay null and setUserDetails does
        // nothing.
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            tvUserName = (TextView) findViewById(R.id.tvUserName);

            ivUserProfilePic = (ImageView) findViewById(R.id.ivUserProfilePic);

            // Set toolbar nav icon
            toolbar.setNavigationIcon(R.drawable.ic_action_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow acts as the system back key.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Get customer's message list
     */
    private void getCustomerMessageList(int pageNumber) {
        final WebService webService = new WebService(CustomerMessageActivity.this);
        webService.setShowErrMsg(true);
        // The first load shows a progress dialog; load-more requests do not.
        webService.setProgressDialog(R.string.please_wait);
        webService.setUrl("https://prod.carpool.example/M2SEmailService.svc/GetMessages");
        webService.setHeader(getHeader());
        // The body is built now from pageNumber; the callbacks run when the reply or an error
        // arrives.
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                // The whole model is replaced; the null check below covers a body that Gson maps
                // to null.
                customerMessageModel = new Gson().fromJson(response, CustomerMessageModel.class);

                if (customerMessageModel != null) {

                    // The header name and picture are set even when the page holds no messages.
                    setUserDetails(customerMessageModel.getSharedCustomerName(), customerMessageModel.getSharedCustomerImageUrl());

                    // A null or empty list leaves messagesList and the adapter as they were.
                    if (!CollectionUtils.isEmpty(customerMessageModel.getMessageList())) {

                        // messagesList now refers to the reply's list, which load-more and sending
                        // then add to.
                        messagesList = customerMessageModel.getMessageList();

                        Object[] array = messagesList.toArray();
                        Arrays.sort(array);

                        // A new adapter is needed because the current one was built over the
                        // earlier model object.
                        setAdapterToRecyclerView();
                    }
                }
            }

            @Override
            public void onError(VolleyError errorMsg) {
                // A failure only prints the stack trace; the list stays as it was and currentPage
                // stays 1.
                errorMsg.printStackTrace();
            }
        }, getCustomersMessageRequest(pageNumber), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Set username and profile pic
     *
     * @param userName
     * @param userImageUrl
     */
    private void setUserDetails(String userName, String userImageUrl) {
        // Both views exist only when the layout has a toolbar.
        if (tvUserName != null && ivUserProfilePic != null) {
            tvUserName.setText(userName);

            // The same placeholder is shown while loading, for an empty URI and on failure; the
            // image is cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_profile_pic)
                    .showImageForEmptyUri(R.drawable.icon_profile_pic)
                    .showImageOnFail(R.drawable.icon_profile_pic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            // Universal Image Loader must be configured before displayImage, so setup runs each
            // time, just before use.
            AppController.setupUniversalImageLoader(CustomerMessageActivity.this);

            ImageLoader.getInstance().displayImage(userImageUrl, ivUserProfilePic, options, null);
        }
    }

    /**
     * Get header for webservice request
     *
     * @return - header
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        // JSON is both accepted and sent, matching the JSONObject bodies below.
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * Create customer's message list request body
     *
     * @return - request body
     */
    private JSONObject getCustomersMessageRequest(int pageNumber) {
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            // Example: customer 12 viewing customer 34 on page 2 gives CustomerId 12,
            // SharedCustomerId 34, PageNumber 2 and NumberOfRecords 20.
            jsonBody.put("CustomerId", customerId);
            jsonBody.put("SharedCustomerId", sharedCustomerId);
            jsonBody.put("PageNumber", pageNumber);
            // Page size 20; onLoadMore compares a page's size against the same 20.
            jsonBody.put("NumberOfRecords", 20);

            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Load more data
     */
    private void loadMore() {
        // The adapter exists once setupRecyclerView has run in onCreate.
        if (messagesAdapter != null) {
            // Add null as a loading item
            messagesList.add(null);
            // The placeholder goes at the end: with 20 messages it is inserted and notified at
            // index 20.
            messagesAdapter.notifyItemInserted(messagesList.size() - 1);
        }

        // Incremented before the request; a failed request gives the page number back.
        currentPage++;

        // Example: after the first page, currentPage becomes 2 and page 2 is requested.
        onLoadMore(currentPage);
    }

    /**
     * Call API again for more data.
     *
     * @param pageNumber
     */
    public void onLoadMore(int pageNumber) {
        // No progress dialog is set here; the placeholder row is the only loading sign.
        final WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setUrl("https://prod.carpool.example/M2SEmailService.svc/GetMessages");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                // remove loading item
                messagesList.remove(messagesList.size() - 1);

                // customerMessageModel now holds only this page; later sends create Messages
                // through it and give it messagesList.
                customerMessageModel = new Gson().fromJson(response, CustomerMessageModel.class);

                if (customerMessageModel != null) {

                    List<CustomerMessageModel.Messages> messageList = customerMessageModel.getMessageList();

                    if (!CollectionUtils.isEmpty(messageList)) {

                        Object[] array = messageList.toArray();
                        Arrays.sort(array);

                        // A short page, such as 7 of 20, shows the toast but is still appended and
                        // leaves the more-data flag set; only an empty page turns that flag off.
                        if (messageList.size() < 20) {
                            Toast.makeText(CustomerMessageActivity.this, "No More Data Available", Toast.LENGTH_LONG).show();
                        }
                        // New rows go at the end of the list, drawn above the existing ones in the
                        // reversed layout.
                        messagesList.addAll(messageList);
                    } else {
                        // An empty or null page tells the adapter that no more pages exist.
                        messagesAdapter.setMoreDataAvailable(false);

                        // No more data available
                        Toast.makeText(CustomerMessageActivity.this, "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    // Notify list data changed
                    messagesAdapter.notifyDataChanged();
                }
            }

            @Override
            public void onError(VolleyError errorMsg) {
                errorMsg.printStackTrace();
                // remove loading item, so the same page is asked for next time
                messagesList.remove(messagesList.size() - 1);
                // After the removal, size is the placeholder's old index: with 21 rows the
                // placeholder sat at 20, and size is 20 again.
                messagesAdapter.notifyItemRemoved(messagesList.size());
                currentPage--;
            }
        }, getCustomersMessageRequest(pageNumber), WebService.JSON_OBJECT_REQUEST);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSend:
                // Input is trimmed, so a message of only spaces counts as empty and is refused.
                String message = etMessage.getText().toString().trim();

                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(CustomerMessageActivity.this, "Please enter message first!", Toast.LENGTH_SHORT).show();
                } else {
                    // Call service to send message
                    sendMessage(message);

                    // Messages is an inner class, created through customerMessageModel: the empty
                    // one from the start, or the last page loaded.
                    CustomerMessageModel.Messages messages = customerMessageModel.new Messages();
                    messages.setMessage(message);
                    // The sender is the signed-in customer, marked as sent by the customer,
                    // stamped with the current UTC time from DateUtil.
                    messages.setSenderId(customerId);
                    messages.setSentByCustomer(true);
                    messages.setMessageDate(DateUtil.getUTCDateWithTime());

                    // Index 0 is the bottom row in the reversed layout.
                    messagesList.add(0, messages);
                    // The model gets the list so that an adapter rebuilt from the model shows the
                    // new message.
                    customerMessageModel.setMessageList(messagesList);

                    // A size of 1 means the list was empty before, so the existing adapter was
                    // built over the empty start model and must be rebuilt; otherwise the current
                    // adapter is told to redraw.
                    if (messagesList.size() == 1) {
                        setAdapterToRecyclerView();
                    } else {
                        messagesAdapter.notifyDataChanged();
                    }

                    // The input is cleared only after the message has been added.
                    etMessage.setText("");

                    // Move to first
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
        }
    }

    /**
     * Call webservice to send message
     *
     * @param message - message
     */
    private void sendMessage(String message) {
        // No progress dialog; the reply and any error are ignored by the empty callbacks below.
        final WebService webService = new WebService(CustomerMessageActivity.this);
        webService.setShowErrMsg(true);
        webService.setUrl("https://prod.carpool.example/M2SEmailService.svc/SendEmail");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onError(VolleyError errorMsg) {
            }
        }, sendEmailRequestBody(message), WebService.JSON_ARRAY_REQUEST);
    }

    /** Create request body to send email
     *
     * @return - request body
     */
    private JSONObject sendEmailRequestBody(String message) {
        // Example: customer 12 sending "Hi" to customer 34 gives FromCustomerId 12, ToCustomerId
        // [34] and EmailBody "Hi".
        JSONObject jsonBody = new JSONObject();
        try {
            // The sender id is read from preferences again, the same source as the customerId
            // field.
            jsonBody.put("FromCustomerId", new SharedPreferenceManager(CustomerMessageActivity.this).getCustomerId());

            JSONArray array = new JSONArray();
            // ToCustomerId is an array holding the single recipient, sharedCustomerId.
            array.put(sharedCustomerId);
            jsonBody.put("ToCustomerId", array);
            jsonBody.put("EmailSubject", "");
            jsonBody.put("EmailBody", message);

            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }
}
