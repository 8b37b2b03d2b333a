/*
 * Collects and edits one user's profile: name, email, phone number with country code, optional
 * organization and occupation, and a photo. It runs in two modes: a new profile prefilled from
 * shared preferences and Facebook data, or update mode when the launching intent carries a
 * non-empty "fromScreen" extra, which fetches the stored profile from the server. On submit,
 * validateAndSaveUserDetails checks the fields in order, uploads a newly picked local photo and
 * its thumbnail to S3, then validatePhoneNumber runs Firebase phone verification only when the
 * number differs from the saved one, and saveUserDetails posts the JSON body. Fields such as
 * countryCode, mobileNumber and userProfileImageUrl carry state between these callbacks, and
 * popupWindow is shared by the photo picker and the code-entry popup.
 */
package com.garmevel.android.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.AddUpdateProfileModel;
import com.garmevel.android.models.ClosedNetwork;
import com.garmevel.android.models.FBUserModel;
import com.garmevel.android.models.MyProfileModel;
import com.garmevel.android.utilities.AWSUtil;
import com.garmevel.android.utilities.FileContentProvider;
import com.garmevel.android.utilities.ImageUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.PermissionUtils;
import com.garmevel.android.utilities.PhoneUtil;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.utilities.UriManager;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This activity shows user details those are provided by
 * user himself or fetched from Facebook, and lets the user
 * add or update his/her profile.
 */
public class AddProfileActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Log tag used by every LogUtils call below; it is the runtime class name.
     */
    private final String TAG = getClass().getName();
    private ImageView ivProfilePic;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etMobileNumber;
    private EditText etOrganization;
    private EditText etOccupation;
    private TextInputLayout tilOrganization;
    private TextInputLayout tilOccupation;
    private TextView tvClosedNetworkMessage;
    /**
     * Created in onCreate and used by both S3 upload methods; the upload keys always start with
     * "ProfilePictures/".
     */
    private TransferUtility transferUtility;
    /**
     * Points at the photo chosen from the camera or gallery in onActivityResult; showImage copies
     * its path into userProfileImageUrl.
     */
    private File image_file;
    private Button btnCountryCode;
    private Button btnAddPhoto;
    private Button btnNext;
    private PopupWindow popupWindow;
    /**
     * Shown only while the thumbnail uploads; UploadListener dismisses it on completion or error.
     */
    private ProgressDialog progress;
    /**
     * Starts as the upload transfers already known to transferUtility; each new upload observer is
     * appended to it.
     */
    private List<TransferObserver> observers;
    /**
     * Display options for ImageLoader, built only in setDataFromFB and setData; before either
     * runs, showImage passes null.
     */
    private DisplayImageOptions options;
    private String firstName;
    private String lastName;
    private String emailId;
    /**
     * Stays null until onResume, setData or the country dialog fills it; onResume only picks a
     * default while it is null.
     */
    private String countryCode;
    private String country;
    /**
     * Raw text from etMobileNumber, refreshed in validateAndSaveUserDetails and isDataUpdated;
     * getUnFormattedMobileNumber reads it, so one of those must run first.
     */
    private String mobileNumber;
    private String occupation;
    private String organization;
    /**
     * Kept as the unformatted template so getBody can tell whether userProfileImageUrl was ever
     * changed; when they are still equal, no ProfileImageURL is sent.
     */
    private String defaultUserProfileUrl = "https://graph.facebook.com/%s/picture?type=large";
    /**
     * Holds, at different times, the template, the formatted Facebook picture URL, a local file
     * path, the server's stored URL, a thumbnail path, and finally the S3 URL built in
     * UploadListener; validateAndSaveUserDetails decides whether to upload by looking for markers
     * in this value.
     */
    private String userProfileImageUrl = "https://graph.facebook.com/%s/picture?type=large";
    private String userProfileThumbImageUrl = "";
    /**
     * True in update mode; saveUserDetails uses it to pick the endpoint, the progress text and
     * what happens after a successful reply.
     */
    private boolean isUpdate;
    private PhoneNumberFormattingTextWatcher mPhoneWatcher;
    private PhoneUtil phoneUtil;
    /**
     * Parsed from the "userFBData" extra in getExtras; it stays null in update mode, which makes
     * setDataFromFB and the logout in onStop do nothing.
     */
    private FBUserModel fbUserModel;
    /**
     * Substring looked for in userProfileImageUrl to recognise a Facebook picture that needs no
     * upload.
     */
    private final String FACEBOOK = "facebook";
    private FirebaseAuth mAuth;
    /**
     * Progress dialog for the phone verification and sign-in steps; a new one replaces it each
     * time, and dismissProgressDialog closes the current one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The profile as fetched in update mode; isDataUpdated compares the form against it.
     */
    private MyProfileModel myProfileModel;
    private boolean hasModified = false;//this flag checks whether user has modified data on my profile screen
    private TextView tvTitle;//title on toolbar
    private TextView tvIHerbyByText;//this text will hidden on my profile screen
    private TextView tvTermsAndConditions;
    private TextView tvPrivacyPolicy;
    private SharedPreferenceManager sharedPreferenceManager;
    private String userPhoneNumber;

    /**
     * The call order matters: views must exist before getExtras writes to them, fbUserModel must
     * be parsed by getExtras before setDataFromFB reads it, and setData relies on tvTitle, which
     * only setToolbar assigns, so the profile reply has to arrive after setToolbar has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_add_profile);
        initializeViews();//initialize views
        getExtras();//getExtraValues
        setToolbar();//set toolbar ie custom actionbar
        // The transfer utility must exist before the observer list is read from it on the next
        // line.
        transferUtility = AWSUtil.getTransferUtility(this);//aws library to upload image on s3
        observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);//aws library to upload image on s3
        setDataFromFB();//set data of FB user
        // mAuth is only used once a phone credential is ready, long after onCreate finishes.
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Picks the screen's mode from the intent extras; with no extras at all neither branch runs
     * and the screen stays in new-profile mode with no Facebook data.
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the presence of a non-empty value matters here; its content is never inspected.
            String fromScreen = extras.getString("fromScreen");
            if (!TextUtils.isEmpty(fromScreen)) {
                // Moving focus to the photo keeps an edit field from starting with focus in update
                // mode.
                ivProfilePic.requestFocus();
                ivProfilePic.requestFocusFromTouch();
                // The profile request starts before isUpdate is set, but isUpdate is only read
                // later when the user submits, so the order has no effect.
                getUserDetails();
                isUpdate = true;
            } else {
                String userFbData = extras.getString("userFBData");
                // A stored email takes priority over whatever Facebook supplies; setDataFromFB
                // applies the same rule again.
                String email = new SharedPreferenceManager(this).getStringValue("userEmail");
                if (userFbData != null)
                    fbUserModel = new Gson().fromJson(userFbData, FBUserModel.class);
                if (!TextUtils.isEmpty(email))
                    etEmail.setText(email);
            }
        }
    }

    /**
     * Looks up the views and prefills email, occupation and organization from shared preferences,
     * applying the closed-network rules to the organization field.
     */
    private void initializeViews() {
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etOrganization = (EditText) findViewById(R.id.etOrganization);
        tilOrganization = (TextInputLayout) findViewById(R.id.tilOrganization);
        tilOccupation = (TextInputLayout) findViewById(R.id.tilOccupation);
        etOccupation = (EditText) findViewById(R.id.etOccupation);
        tvClosedNetworkMessage = (TextView) findViewById(R.id.tvClosedNetworkMessage);
        sharedPreferenceManager = new SharedPreferenceManager(this);
        String email = sharedPreferenceManager
                .getStringValue("userEmail");
        etEmail.setText(email);
        // The email field is read-only in both modes; setData disables it again after filling it.
        etEmail.setEnabled(false);
        occupation = sharedPreferenceManager.getStringValue("occupation");
        etOccupation.setText(occupation);
        // The floating hint shows the "optional" wording only when the field is empty and
        // unfocused, so the label doesn't read as optional while the user is typing in it.
        etOccupation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    tilOccupation.setHint(getString(R.string.occupation));
                } else {
                    if (TextUtils.isEmpty(etOccupation.getText().toString())) {
                        tilOccupation.setHint(getString(R.string.occupation_optional));
                    } else
                        tilOccupation.setHint(getString(R.string.occupation));
                }
            }
        });
        organization = sharedPreferenceManager.getStringValue("organization");
        etOrganization.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    tilOrganization.setHint(getString(R.string.organization));
                } else {
                    if (TextUtils.isEmpty(etOrganization.getText().toString())) {
                        tilOrganization.setHint(getString(R.string.organization_optional));
                    } else
                        tilOrganization.setHint(getString(R.string.organization));
                }
            }
        });
        // When a closed network is stored, the organization is locked to it: the field is
        // disabled, the notice is shown, and the network name fills the field if no organization
        // was stored.
        ClosedNetwork closedNetwork = sharedPreferenceManager
                .getObject("closedNetwork", ClosedNetwork.class);
        if (closedNetwork != null) {
            etOrganization.setEnabled(false);
            tvClosedNetworkMessage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(organization)) {
                organization = closedNetwork.getName();
                etOrganization.setText(organization);
            }
        } else {
            etOrganization.setEnabled(true);
            tvClosedNetworkMessage.setVisibility(View.GONE);

        }
        // Runs for both branches, so a stored organization always wins over the closed network's
        // name.
        etOrganization.setText(organization);
        if (TextUtils.isEmpty(etOccupation.getText().toString())) {
            tilOccupation.setHint(getString(R.string.occupation_optional));
        } else
            tilOccupation.setHint(getString(R.string.occupation));

        if (TextUtils.isEmpty(etOrganization.getText().toString())) {
            tilOrganization.setHint(getString(R.string.organization_optional));
        } else
            tilOrganization.setHint(closedNetwork != null ? getString(R.string.organization) + "*" : getString(R.string.organization));
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        // Supplies the country list, codes and default entry used by the country dialog, onResume
        // and setData.
        phoneUtil = new PhoneUtil(this);
        btnCountryCode = (Button) findViewById(R.id.btnCountryCode);
        btnCountryCode.setOnClickListener(this);
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);


        btnAddPhoto = (Button) findViewById(R.id.btnAddPhoto);
        btnAddPhoto.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        tvIHerbyByText = (TextView) findViewById(R.id.tvIHerbyByText);
        tvTermsAndConditions = (TextView) findViewById(R.id.tvTermsAndConditions);
        tvTermsAndConditions.setOnClickListener(this);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(this);
    }

    /**
     * Installs the custom toolbar; tvTitle is only assigned when the toolbar view exists.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.add_profile);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing through onBackPressed means the toolbar arrow also closes an open
                    // popup before leaving the screen.
                    onBackPressed();//it will pass control on onBackPressed() method of activity
                }
            });
        }
    }

    /**
     * Prefills name, photo and email from the Facebook data; it does nothing when fbUserModel is
     * null.
     */
    private void setDataFromFB() {
        if (fbUserModel != null) {
            String name = fbUserModel.getName();
            if (name != null) {
                // Only the first and last words are used, so "Ann Marie Lee" gives first name
                // "Ann" and last name "Lee", and a single word such as "Cher" fills both fields
                // with "Cher".
                String[] nameParts = name.split(" ");
                etFirstName.setText(nameParts[0]);
                etLastName.setText(nameParts[nameParts.length - 1]);
            }
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_profile_pic)
                    .showImageForEmptyUri(R.drawable.icon_profile_pic)
                    .showImageOnFail(R.drawable.icon_profile_pic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            AppController.setupUniversalImageLoader(this);
            // Formatting replaces the template with a concrete picture URL for this Facebook id,
            // so getBody will send it because it no longer equals defaultUserProfileUrl.
            userProfileImageUrl = String.format(userProfileImageUrl, fbUserModel.getId());
            ImageLoader.getInstance().displayImage(userProfileImageUrl, ivProfilePic, options, null);
            String email = new SharedPreferenceManager(this)
                    .getStringValue("userEmail");
            etEmail.setText(TextUtils.isEmpty(email) ? fbUserModel.getEmail() : email);
        }
    }

    /**
     * Handles the screen's buttons and the photo popup's buttons, which showPopupWindow wires back
     * to this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddPhoto:
                showPopupWindow();
                break;
            case R.id.btnOpenGallery:
                // Request code 2 means gallery and 1 means camera, here and in onActivityResult
                // and onRequestPermissionsResult; when permission is missing,
                // onRequestPermissionsResult starts the same intent once it is granted.
                if (PermissionUtils.checkPermissionForExternalStorage(AddProfileActivity.this)) {
                    startIntent(getOpenGalleryIntent(), 2);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
                break;
            case R.id.btnOpenCamera:
                if (PermissionUtils.checkPermissionForCamera(AddProfileActivity.this)) {
                    startIntent(getCameraIntent(), 1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            1);
                }

                break;
            case R.id.btnCancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.btnCountryCode:
                showAlertDialogWithCountryList();
                break;
            case R.id.btnNext:
                // The button reads "update" only after setData has switched the screen to update
                // mode, so this check only blocks unchanged updates, never a new profile.
                if (btnNext.getText().toString().equalsIgnoreCase(getString(R.string.update))
                        && !isDataUpdated()) {
                    Toast.makeText(AddProfileActivity.this, getString(R.string.no_change)
                            , Toast.LENGTH_SHORT).show();
                } else
                    validateAndSaveUserDetails();
                break;

            case R.id.tvTermsAndConditions:
                // Both links open CommonWebview, passing the title and the page address in the
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.terms_and_condition));
                bundle.putString("url", "https://www.rideshare.example/terms.html");
                startOtherActivity(CommonWebview.class, bundle);
                break;

            case R.id.tvPrivacyPolicy:
                Bundle privacyPolicyBundle = new Bundle();
                privacyPolicyBundle.putString("title", getString(R.string.privacy_policy));
                privacyPolicyBundle.putString("url", "https://www.rideshare.example/privacy.html");
                startOtherActivity(CommonWebview.class, privacyPolicyBundle);
                break;
        }
    }

    /**
     * Launches the picker and then closes the photo popup, so returning from the camera or gallery
     * lands on the form.
     */
    private void startIntent(Intent intent, int request_code) {
        startActivityForResult(intent, request_code);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * Each call inflates a fresh popup and replaces popupWindow; its camera, gallery and cancel
     * buttons are handled by onClick.
     */
    private void showPopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_photo_pop_up_menu, (ViewGroup) findViewById(R.id.popupWindow));
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        Button btnOpenCamera = (Button) popupView.findViewById(R.id.btnOpenCamera);
        btnOpenCamera.setOnClickListener(this);
        Button btnOpenGallery = (Button) popupView.findViewById(R.id.btnOpenGallery);
        btnOpenGallery.setOnClickListener(this);
        ImageButton btnCancel = (ImageButton) popupView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Turns the camera or gallery result into image_file and shows it; a failed result for either
     * request code ends in the toast at the bottom.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Below API 21, ImageUtil.deleteCapturedPhoto is called before the result file is
                // opened.
                if (Build.VERSION.SDK_INT < 21) {
                    ImageUtil.deleteCapturedPhoto();
                }
                // The captured photo is read from the app's private files directory under the name
                // FileContentProvider.getUniqueFileName returns.
                String fileName = FileContentProvider.getUniqueFileName();
                image_file = new File(getFilesDir(), fileName);
                showImage();
            }

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                // UriManager.getPath gives an empty result for images it cannot map to a local
                // path, and then no photo is set and a toast is shown instead.
                String image_path = UriManager.getPath(imageUri, this);
                if (TextUtils.isEmpty(image_path)) {
                    Toast.makeText(this, getString(R.string.toast_online_image), Toast.LENGTH_LONG).show();
                } else {
                    image_file = new File(image_path);
                    showImage();
                }
            }
        }
        // Independent of the branches above: any non-OK result for either request shows the
        // not-taken toast, while an OK gallery result with no path only gets the earlier toast.
        if ((requestCode == 1 || requestCode == 2) && resultCode != RESULT_OK) {
            Toast.makeText(this, getString(R.string.toast_pic_not_taken), Toast.LENGTH_SHORT).show();
        }
    }

    public Intent getCameraIntent() {
        // The provider is initialised before its content URI is handed to the camera as the output
        // location.
        FileContentProvider.contentProviderInstance.onCreate();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileContentProvider.CONTENT_URI);
        return intent;
    }

    public Intent getOpenGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * Storing a local path in userProfileImageUrl is what later makes validateAndSaveUserDetails
     * treat the photo as new, since the path has none of the Facebook, bucket or
     * "/ProfilePictures/" markers.
     */
    protected void showImage() {
        userProfileImageUrl = image_file.toString();
        LogUtils.LOGD(TAG, "Image URL : " + userProfileImageUrl);
        String image_path = "file://" + image_file.toString();
        ImageLoader.getInstance().displayImage(image_path, ivProfilePic, options);
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever popup is open before leaving the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets the user pick a country; the chosen position indexes phoneUtil's lists for the label,
     * code and country name.
     */
    private void showAlertDialogWithCountryList() {
        final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).create();
        View v = getLayoutInflater().inflate(R.layout.list_country_codes, null);
        alert.setView(v);
        ListView lv = (ListView) v.findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, phoneUtil.getCountryNameAndCode()));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                alert.dismiss();
                btnCountryCode.setText(phoneUtil.getCountryCodeAndName(position));
                countryCode = phoneUtil.getCountryCode(position);
                country = phoneUtil.getCountry(position);
                // The choice is stored in preferences right away, before any save; saveUserDetails
                // stores it again on success.
                new SharedPreferenceManager(AddProfileActivity.this)
                        .setStringValue("country", country);
                new SharedPreferenceManager(AddProfileActivity.this)
                        .setStringValue("countryCode", countryCode);
                changeLocale();
                // The old formatter is removed before a new one is added so only one watcher
                // reformats the number.
                etMobileNumber.removeTextChangedListener(mPhoneWatcher);
                mPhoneWatcher = new PhoneNumberFormattingTextWatcher();
                etMobileNumber.addTextChangedListener(mPhoneWatcher);
                etMobileNumber.setHint(R.string.hint_mobile_number);
            }
        });
        alert.show();
    }

    /*
    * This method checks validity of entered user details.
    * If the mobile number has changed it is verified before
    * the details are saved.
    * */
    private void validateAndSaveUserDetails() {
        //set values from edit text
        firstName = etFirstName.getText().toString().trim();
        // These fields are read later by getBody, getUnFormattedMobileNumber and the upload and
        // verification callbacks, so they must be captured here before any of those run.
        lastName = etLastName.getText().toString().trim();
        emailId = etEmail.getText().toString().trim();
        mobileNumber = etMobileNumber.getText().toString().trim();
        occupation = etOccupation.getText().toString().trim();
        organization = etOrganization.getText().toString().trim();
        /*
        * validate user details
        * */
        if (!TextUtils.isEmpty(firstName)) {
            // Checks run in a fixed order and only the first failing one is reported; with an
            // empty last name and an empty email, only the last-name toast appears.
            if (!TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(emailId)) {
                    if (!TextUtils.isEmpty(countryCode)) {
                        // Validity is checked on the number with brackets, dashes and spaces
                        // removed, not on the formatted text.
                        if (PhoneUtil.isValidPhoneNumber(getUnFormattedMobileNumber())) {
                            if (!TextUtils.isEmpty(userProfileImageUrl)) {
                                // A photo counts as new only when its path contains none of the
                                // three markers; Facebook pictures and already uploaded S3
                                // pictures skip straight to phone validation.
                                if (!userProfileImageUrl.contains(FACEBOOK)
                                        && !userProfileImageUrl.contains(getString(R.string.aws_bucket_name))
                                        && !userProfileImageUrl.contains("/ProfilePictures/")) {
                                    /*
                                    * A new local photo is uploaded to AWS first; the phone
                                    * number is verified once the thumbnail upload completes.
                                    * */
                                    try {
                                        if (!userProfileImageUrl.contains(getString(R.string.aws_bucket_name))) {
                                            // Only the thumbnail's listener moves the flow on to
                                            // phone validation; the original image upload runs
                                            // alongside and just logs its outcome.
                                            beginAWSS3ImageUpload();
                                            beginAWSS3ThumbImageUpload();
                                        }
                                    } catch (IllegalArgumentException illegalArgumentException) {
                                        // If starting an upload throws IllegalArgumentException,
                                        // the upload is abandoned and the flow goes straight to
                                        // phone validation.
                                        validatePhoneNumber(countryCode + getUnFormattedMobileNumber());
                                    }
                                } else {
                                    // Facebook or already uploaded photo, nothing to upload
                                    validatePhoneNumber(countryCode + getUnFormattedMobileNumber());
                                }
                            } else {
                                // No photo, nothing to upload
                                validatePhoneNumber(countryCode + getUnFormattedMobileNumber());
                            }
                        } else {
                            Toast.makeText(AddProfileActivity.this, getString(R.string.toast_please_enter_mobile_number), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddProfileActivity.this, getString(R.string.toast_please_select_country_code), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddProfileActivity.this, getString(R.string.toast_please_enter_email), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AddProfileActivity.this, getString(R.string.toast_please_enter_last_name), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AddProfileActivity.this, getString(R.string.toast_please_enter_first_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the profile to the add or update endpoint, chosen by isUpdate; it is only reached
     * after the phone number is unchanged or verified.
     */
    private void saveUserDetails() {
        hideKeyboard();
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(isUpdate ? R.string.updating : R.string.saving);
        webService.setUrl(isUpdate ? "https://api.rideshare.example/CustomerService.svc/UpdateCustomerProfile"
                : "https://api.rideshare.example/CustomerService.svc/addCustomerProfile");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String data) {
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(AddProfileActivity.this);
                // Country and code are saved only after the server accepts the profile.
                sharedPreferenceManager.setStringValue("country", country);
                sharedPreferenceManager.setStringValue("countryCode", countryCode);
                sharedPreferenceManager.setBooleanValue("isUserLoggedIn", true);
                // Optional values are written only when non-empty, so a blank field never
                // overwrites a stored value.
                if (!TextUtils.isEmpty(organization))
                    sharedPreferenceManager.setStringValue("organization", organization);
                if (!TextUtils.isEmpty(occupation))
                    sharedPreferenceManager.setStringValue("occupation", occupation);
                AddUpdateProfileModel addUpdateProfileModel = new Gson()
                        .fromJson(data, AddUpdateProfileModel.class);
                // A new profile stores the returned Stripe customer id and moves on to
                // AddVehicleActivity, finishing this screen so back does not return here; an
                // update just confirms and stays.
                if (!isUpdate) {
                    if (addUpdateProfileModel != null)
                        sharedPreferenceManager
                                .setStringValue("stripeCustomerId"
                                        , addUpdateProfileModel.getStripeCustomerId());
                    Intent intent = new Intent(AddProfileActivity.this, AddVehicleActivity.class);
                    startActivity(intent);
                    finish();
                } else
                    Toast.makeText(AddProfileActivity.this, getString(R.string.data_updated_successfully)
                            , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds the request body from the fields captured in validateAndSaveUserDetails and the
     * customer id in preferences.
     */
    private JSONObject getBody() {
        int customerId = new SharedPreferenceManager(AddProfileActivity.this)
                .getCustomerId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CountryCode", countryCode);
            jsonObject.put("EmailAddress", emailId);
            jsonObject.put("FirstName", firstName.trim());
            jsonObject.put("LastName", lastName.trim());
            jsonObject.put("PhoneNumber", getUnFormattedMobileNumber());
            // Always true because saveUserDetails is only reached after a successful verification
            // or with an unchanged number.
            jsonObject.put("PhoneVerified", true);
            // The image URL is left out while it is still the untouched template, for example when
            // no Facebook id was applied and no photo was picked.
            if (!defaultUserProfileUrl.equalsIgnoreCase(userProfileImageUrl))
                jsonObject.put("ProfileImageURL", userProfileImageUrl);
            jsonObject.put("CustomerId", customerId);
            if (!TextUtils.isEmpty(organization))
                jsonObject.put("Organization", organization);
            if (!TextUtils.isEmpty(occupation))
                jsonObject.put("Occupation", occupation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.LOGD(TAG, jsonObject.toString());
        return jsonObject;
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }


    /**
     * Writes a thumbnail of the displayed photo and uploads it; its progress dialog blocks the
     * screen until UploadListener dismisses it.
     */
    private void beginAWSS3ThumbImageUpload() {
        progress = ProgressDialog.show(this, "", getString(R.string.uploading_photo));
        // getThumbFilePath must run before the listener is created, because the UploadListener
        // constructor overwrites userProfileImageUrl with the thumbnail path.
        String fileName = getThumbFilePath(userProfileImageUrl);
        File thumbImageFile = new File(fileName);
        TransferObserver observer = transferUtility.upload(
                getString(R.string.aws_bucket_name),
                "ProfilePictures/" + thumbImageFile.getName(),
                thumbImageFile);
        observers.add(observer);
        // A new empty map is passed each time, so nothing here keeps the observer's map entries.
        AWSUtil.fillMap(new HashMap<Integer, String>(), observer, false);
        observer.setTransferListener(new UploadListener(fileName));
    }

    /**
     * Uploads the full-size local image under the same "ProfilePictures/" prefix; completion and
     * errors are only logged, so the save flow never waits for it.
     */
    private void beginAWSS3ImageUpload() {
        File originalImageFile = new File(userProfileImageUrl);
        TransferObserver observer = transferUtility.upload(
                getString(R.string.aws_bucket_name),
                "ProfilePictures/" + originalImageFile.getName(),
                originalImageFile);
        observers.add(observer);
        AWSUtil.fillMap(new HashMap<Integer, String>(), observer, false);
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    LogUtils.LOGD(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Original Image Uploaded>>>>>>>>>>>>>>>");
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {

            }

            @Override
            public void onError(int id, Exception e) {
                LogUtils.LOGD(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Error uploading image on AWS>>>>>>>>>>>>>>");
            }
        });
    }

    /**
     * Sets up the country code on first show and re-attaches the phone formatter every time the
     * screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only while no code is known: index 0 is the fallback, and a stored code replaces it;
        // setData and the country dialog later override this value.
        if (countryCode == null) {
            btnCountryCode.setText(phoneUtil.getCountryCodeAndName(0));
            countryCode = phoneUtil.getCountryCode(0);
            String storedCountryCode = new SharedPreferenceManager(this).getCountryCode();
            if (!TextUtils.isEmpty(storedCountryCode)) {
                countryCode = storedCountryCode;
                btnCountryCode.setText(phoneUtil.getCountryCodeAndName(countryCode));
            }
        }
        // The country name is refreshed from preferences on every resume, falling back to
        // phoneUtil's first entry.
        String storedCountry = new SharedPreferenceManager(this)
                .getCountry();
        if (!TextUtils.isEmpty(storedCountry)) {
            country = storedCountry;
        } else
            country = phoneUtil.getCountry(0);
        etMobileNumber.removeTextChangedListener(mPhoneWatcher);
        mPhoneWatcher = new PhoneNumberFormattingTextWatcher();
        etMobileNumber.addTextChangedListener(mPhoneWatcher);
        etMobileNumber.setHint(R.string.hint_mobile_number);

    }

    /*
    * Fetches the existing profile of the user.
    * It help us to show existing user details on screen.
    * */
    private void getUserDetails() {
        // Requests the stored profile; the reply goes to setData, and errors are left to
        // WebService's own message handling.
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_your_profile);
        webService.setUrl("https://api.rideshare.example/CustomerService.svc/GetCustomerProfile");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String data) {
                setData(data);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getMyProfileBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * The request body carries only the customer id from preferences.
     */
    private JSONObject getMyProfileBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerId", new SharedPreferenceManager(this)
                    .getCustomerId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
    * set existing user details to screen
    * */
    private void setData(String data) {
        // Fills the form from the server profile and switches the screen into update mode; the
        // mode switch runs even when the reply cannot be parsed.
        myProfileModel = new Gson().fromJson(data, MyProfileModel.class);
        if (myProfileModel != null) {
            new SharedPreferenceManager(this)
                    .setFullName(myProfileModel.getFirstName(), myProfileModel.getLastName());
            etFirstName.setText(myProfileModel.getFirstName());
            etLastName.setText(myProfileModel.getLastName());
            etEmail.setText(myProfileModel.getEmailAddress());
            etEmail.setEnabled(false);
            String responseOrganization = myProfileModel.getOrganization();
            ClosedNetwork closedNetwork = myProfileModel.getClosedNetwork();
            // A profile with no organization but a closed network shows the network's name
            // instead.
            if (TextUtils.isEmpty(responseOrganization) && closedNetwork != null)
                responseOrganization = closedNetwork.getName();
            etOrganization.setText(responseOrganization);
            if (TextUtils.isEmpty(responseOrganization)) {
                tilOrganization.setHint(getString(R.string.organization_optional));
            } else
                tilOrganization.setHint(closedNetwork != null ? getString(R.string.organization) + "*" : getString(R.string.organization));
            occupation = myProfileModel.getOccupation();
            etOccupation.setText(occupation);
            if (TextUtils.isEmpty(occupation)) {
                tilOccupation.setHint(getString(R.string.occupation_optional));
            } else
                tilOccupation.setHint(getString(R.string.occupation));
            // Keeping the server URL here means an unchanged photo is recognised as already
            // uploaded and is not uploaded again.
            userProfileImageUrl = myProfileModel.getProfileImageURL();
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_profile_pic)
                    .showImageForEmptyUri(R.drawable.icon_profile_pic)
                    .showImageOnFail(R.drawable.icon_profile_pic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            AppController.setupUniversalImageLoader(this);
            ImageLoader.getInstance().displayImage(userProfileImageUrl, ivProfilePic, options, null);
            countryCode = myProfileModel.getCountryCode();
            new SharedPreferenceManager(this).saveMobileNumber(myProfileModel.getCountryCode() + myProfileModel.getPhoneNumber());
            // The country code cannot be changed in update mode.
            btnCountryCode.setEnabled(false);
        }
        btnCountryCode.setText(new PhoneUtil(this).getCountryCodeAndName(countryCode));
        String phoneNumber = myProfileModel != null ? myProfileModel.getPhoneNumber() : null;
        // Strips the country code from the stored number, so with code "+44" and number
        // "+447700900123" the field shows "7700900123"; the phone formatter then formats that
        // text.
        if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode))
            phoneNumber = phoneNumber.replace(countryCode, "");
        etMobileNumber.setText(phoneNumber);
        btnAddPhoto.setText(getString(R.string.update_photo));
        // This label is what onClick checks to decide whether to look for unsaved changes.
        btnNext.setText(getString(R.string.update));
        findViewById(R.id.llTermsAndConditions).setVisibility(View.GONE);
        tvIHerbyByText.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.my_profile));
        btnNext.requestFocus();
        btnNext.requestFocusFromTouch();
    }

    /*
    * This method help to check out whether user has changed his data on my profile
    * screen or not.If user has not changed any data and click on update button
    * then this method will help us to generate message to user.
    * */
    private boolean isDataUpdated() {
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        emailId = etEmail.getText().toString().trim();
        mobileNumber = etMobileNumber.getText().toString().trim();
        organization = etOrganization.getText().toString().trim();
        occupation = etOccupation.getText().toString().trim();
        if (myProfileModel != null) {
            // Uses the unformatted number, the current country code and the current image path, so
            // picking a new photo or reformatting nothing but spacing gives the expected result:
            // "(555) 123-4567" matches a stored "5551234567".
            if (!(firstName.equals(myProfileModel.getFirstName()))
                    || !(lastName.equals(myProfileModel.getLastName()))
                    || !(getUnFormattedMobileNumber().equals(myProfileModel.getPhoneNumber()))
                    || !(countryCode.equals(myProfileModel.getCountryCode()))
                    || !TextUtils.equals(userProfileImageUrl, myProfileModel.getProfileImageURL())
                    || !occupation.equals(myProfileModel.getOccupation())
                    || !organization.equals(myProfileModel.getOrganization())) {
                hasModified = true;
            }
        }
        return hasModified;
    }

    /**
     * Starts another activity, attaching the bundle only when one is given.
     */
    private void startOtherActivity(Class toActivity, Bundle bundle) {
        Intent intent = new Intent(this, toActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Creates a thumbnail file next to the original and returns its path; the image comes from
     * ivProfilePic, which must hold a BitmapDrawable.
     */
    private String getThumbFilePath(String userProfileImageUrl) {
        if (userProfileImageUrl.contains("_thumb.jpg"))
            return userProfileImageUrl;
        else
            userProfileImageUrl = userProfileImageUrl.replaceFirst("(\\.[^./]*)?$", "_thumb.jpg");
        Bitmap bitmap = ((BitmapDrawable) ivProfilePic.getDrawable()).getBitmap();
        // The displayed bitmap is resized to 250 by 250 through ImageUtil before being written as
        // JPEG at quality 100.
        bitmap = ImageUtil.getResizedBitmap(bitmap, 250, 250);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(userProfileImageUrl);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return userProfileImageUrl;
    }

    /**
     * Tracks the thumbnail upload and, on completion, continues the save flow with phone
     * validation.
     */
    private class UploadListener implements TransferListener {
        String filePath;

        public UploadListener(String filePath) {
            this.filePath = filePath;
            // Pointing userProfileImageUrl at the thumbnail path during upload is replaced with
            // the S3 URL once the upload completes.
            userProfileImageUrl = filePath;
        }

        /**
         * On failure the flow stops here: the dialog closes, a toast shows, and the profile is not
         * saved.
         */
        @Override
        public void onError(int id, Exception e) {
            LogUtils.LOGE(TAG, "Error during upload: " + id, e);
            progress.dismiss();
            Toast.makeText(AddProfileActivity.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            LogUtils.LOGD(TAG, current + "     " + total + "      " + filePath);

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            if (newState == TransferState.COMPLETED) {
                progress.dismiss();
                if (!TextUtils.isEmpty(filePath)) {
                    String[] pathParts = filePath.split("/");
                    // The stored URL is built from the file's last path segment, so
                    // "/files/pic_thumb.jpg" becomes ".../ProfilePictures/pic_thumb.jpg"; the
                    // thumbnail, not the original, becomes the profile image.
                    userProfileImageUrl = "https://s3.amazonaws.com/rideshare-bucket/ProfilePictures/" + pathParts[pathParts.length - 1];
                    validatePhoneNumber(countryCode + getUnFormattedMobileNumber());
                }

            }
        }
    }

    /*
    * check whether user has changed his mobile number or not
    * */
    private boolean isPhoneNumberChanged() {
        String mobileNumberNew = countryCode + getUnFormattedMobileNumber();
        String mobileNumberOld = new SharedPreferenceManager(this)
                .getStringValue("userPhone");
        return mobileNumberOld == null
                || !mobileNumberOld.equalsIgnoreCase(mobileNumberNew);
    }

    /*
    * @return mobile number without brackets, dashes and spaces
    * */
    private String getUnFormattedMobileNumber() {
        String numberWithoutParenthesis;
        numberWithoutParenthesis = mobileNumber.replace("(", "");
        numberWithoutParenthesis = numberWithoutParenthesis.replace(")", "");
        numberWithoutParenthesis = numberWithoutParenthesis.replace("-", "");
        return numberWithoutParenthesis.replace(" ", "");
    }

    /*
     * This method take full mobile number ie country code + customer mobile number
     * and sends verification code to given mobile number.
     */
    public void validatePhoneNumber(String phone_number) {
        if (isPhoneNumberChanged()) {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phone_number, 60L,
                    TimeUnit.SECONDS,
                    AddProfileActivity.this,
                    phoneVerificationCallBack);
            // The dialog is dismissed by whichever verification callback fires first.
            mProgressDialog = new ProgressDialog(AddProfileActivity.this);
            mProgressDialog.setMessage(getString(R.string.sending_verification_code));
            mProgressDialog.show();
        } else {
            saveUserDetails();
        }
    }

    // CallBack handler to manage state of verification
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneVerificationCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            dismissProgressDialog();
            // Closes the code popup in case automatic verification finishes after the user was
            // already asked for a code.
            dismissPopup();
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(AddProfileActivity.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            dismissProgressDialog();
            dismissPopup();
            LogUtils.LOGD(TAG, "Error : " + e.getMessage());
            e.printStackTrace();
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            dismissProgressDialog();
            showOTPPopup(verificationId);
        }
    };

    // Method to open pop up window and show message
    public void showOTPPopup(final String verificationId) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.otp_popup, (ViewGroup) findViewById(R.id.popupWindow));
        // The fourth argument makes the popup focusable, which the code field needs to receive
        // typing.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        TextView tvOTPMessage = (TextView) popupView.findViewById(R.id.tvOTPMessage);
        tvOTPMessage.setText(String.format(getString(R.string.verify_mobile_message), countryCode + getUnFormattedMobileNumber()));
        ImageButton btnCancel = (ImageButton) popupView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        final EditText etOtp = (EditText) popupView.findViewById(R.id.etOtp);
        Button btnVerify = (Button) popupView.findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = etOtp.getText().toString();
                // An empty code keeps the popup open and only shows a toast.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(AddProfileActivity.this, getString(R.string.provide_otp), Toast.LENGTH_LONG).show();
                } else {
                    dismissPopup();
                    // The credential pairs the entered code with the verification id from
                    // onCodeSent.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });
    }

    /*
    * Logs a Facebook user out of the Facebook SDK when this screen stops.
    * */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
        if (new SharedPreferenceManager(this).getBooleanValue("isFBUSer") && fbUserModel != null) {
            FacebookSdk.sdkInitialize(this);
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open popup so its window does not outlive the activity.
        dismissPopup();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Signs in with the phone credential; on success the verified number, code and country are
     * stored and only then is the profile saved.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mProgressDialog = new ProgressDialog(AddProfileActivity.this);
        mProgressDialog.setMessage(getString(R.string.sending_verification_code));
        mProgressDialog.show();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(AddProfileActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            LogUtils.LOGD(TAG, "signInWithCredential:success");
                            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(AddProfileActivity.this);
                            sharedPreferenceManager.saveMobileNumber(countryCode + getUnFormattedMobileNumber());
                            sharedPreferenceManager.saveCountryCode(countryCode);
                            sharedPreferenceManager.saveCountry(country);
                            dismissProgressDialog();
                            saveUserDetails();
                        } else {
                            // Sign in failed, display a message and update the UI
                            LogUtils.LOGE(TAG, "signInWithCredential:failure", task.getException());
                            dismissProgressDialog();
                            // An invalid-credentials error means the entered code was wrong; any
                            // other failure gets the general error toast.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                Toast.makeText(AddProfileActivity.this, getString(R.string.invalid_otp), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(AddProfileActivity.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * A granted permission resumes the action the user picked, using the same request codes as
     * onClick; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startIntent(getCameraIntent(), 1);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startIntent(getOpenGalleryIntent(), 2);
                }
        }

    }
}
