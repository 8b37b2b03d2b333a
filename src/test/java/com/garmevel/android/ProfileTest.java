/*
 * Robolectric tests that drive the profile, vehicle, quick tour, profile-editing and web page
 * screens against an in-process stub back end. They then check what the back end, the preferences,
 * the S3 store and the toasts end up holding. Each test seeds an account through StubServer calls
 * and signIn, builds the activity with Robolectric, types into its fields and clicks its buttons,
 * and waits for background work with waitUntil or waitForToast. Phone verification always goes
 * through enterCode, which reads the code the stubbed PhoneAuthProvider last sent. Photo uploads
 * happen only once runTransferService replays the service intents the app queued.
 */
package com.garmevel.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.garmevel.android.activities.AddNewRouteActivity;
import com.garmevel.android.activities.AddProfileActivity;
import com.garmevel.android.activities.AddVehicleActivity;
import com.garmevel.android.activities.CommonWebview;
import com.garmevel.android.activities.QuickTourActivity;
import com.garmevel.android.models.ClosedNetwork;
import com.garmevel.android.utilities.FileContentProvider;
import com.garmevel.android.utilities.PhoneUtil;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue C: the profile with its checked phone and photo, the vehicle, the quick tour, "My profile", the terms page. */
public class ProfileTest extends AppTestCase {

    /**
     * One address is used both to sign up and as the value the email field must show when it is
     * prefilled from the social sign-in data.
     */
    private static final String EMAIL = "ann@mail.example";

    /**
     * A new account arrives with social sign-in JSON. The name is split into its first and last
     * words and the middle word is dropped. The first entry in the country picker is IN +91, and
     * choosing it also switches the default locale's country. After Next, the code popup must
     * survive a full stop and restart. Verifying then finishes the screen, starts the vehicle
     * screen and stores a profile whose picture address is built from the social id. The server's
     * stripeCustomerId is also copied into preferences.
     */
    @Test
    public void facebookUserCreatesProfileWithCheckedPhone() throws Exception {
        int id = signedUp(EMAIL);
        Intent intent = new Intent().putExtra("userFBData", "{\"id\":\"1001\",\"name\":\"Ann Marie Lee\",\"email\":\"" + EMAIL + "\"}");
        ActivityController<AddProfileActivity> controller = Robolectric.buildActivity(AddProfileActivity.class, intent).setup();
        AddProfileActivity activity = controller.get();
        assertEquals("Ann", text(activity, R.id.etFirstName));
        assertEquals("Lee", text(activity, R.id.etLastName));
        assertEquals(EMAIL, text(activity, R.id.etEmail));

        activity.findViewById(R.id.btnCountryCode).performClick();
        ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        countries.performItemClick(null, 0, 0);
        assertEquals("IN +91", text(activity, R.id.btnCountryCode));
        assertEquals("IN", Locale.getDefault().getCountry());
        fill(activity, R.id.etMobileNumber, "4155550123");
        fill(activity, R.id.etOccupation, "Nurse");
        activity.findViewById(R.id.btnNext).performClick();
        // the user reads the code in another app and comes back to the code popup
        waitUntil(() -> latestPopup().findViewById(R.id.btnVerify) != null);
        // Every lifecycle step runs in order, so a popup that was dismissed in onPause or onStop
        // would fail the isShowing check that follows.
        controller.pause().stop().restart().start().resume();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The popup text is read before verifying. It must hold the prompt with the country code
        // joined to the number, with no space between them.
        assertTrue(enterCode("+914155550123", null).contains("Enter the code sent to +914155550123"));
        waitUntil(activity::isFinishing);
        assertEquals(AddVehicleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Backend.Customer saved = StubServer.backend().customer(id);
        assertEquals("Ann Lee +91 4155550123 Nurse https://graph.facebook.com/1001/picture?type=large", saved.firstName + " "
                + saved.lastName + " " + saved.countryCode + " " + saved.phone + " " + saved.occupation + " " + saved.imageUrl);
        assertEquals(saved.stripeCustomerId, preferences().getStringValue("stripeCustomerId"));
    }

    /**
     * Three failures, none of which may finish the screen or mark the profile created. An empty
     * code is refused with a toast before any sign-in. A wrong code is refused by sign-in. A
     * sign-in that fails with a network error shows the error toast and closes the wait dialog.
     */
    @Test
    public void wrongPhoneCodeIsRefused() throws Exception {
        int id = signedUp(EMAIL);
        AddProfileActivity activity = Robolectric.buildActivity(AddProfileActivity.class, new Intent()).setup().get();
        fillNames(activity);
        activity.findViewById(R.id.btnNext).performClick();
        enterCode("+914155550123", "");
        assertEquals(string(R.string.provide_otp), ShadowToast.getTextOfLatestToast());

        String sent = PhoneAuthProvider.getLastCodeSentTo("+914155550123");
        // This picks a code that cannot match: if the sent code is 123456 it types 654321,
        // otherwise 123456, so the test never guesses right by chance.
        enterCode("+914155550123", sent.equals("123456") ? "654321" : "123456");
        waitForToast(string(R.string.invalid_otp));
        assertFalse(activity.isFinishing());
        assertFalse(StubServer.backend().customer(id).profileCreated);

        // a sign-in that fails for another reason, such as the network, ends the wait with a message
        Field auth = AddProfileActivity.class.getDeclaredField("mAuth");
        // The private mAuth field is swapped by reflection for a FirebaseAuth whose sign-in always
        // returns an already failed task. The failure path then runs whatever code is typed.
        auth.setAccessible(true);
        auth.set(activity, new FirebaseAuth() {
            @Override
            public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
                return Tasks.forException(new FirebaseNetworkException("A network error has occurred."));
            }
        });
        enterCode("+914155550123", null);
        waitForToast(string(R.string.error_msg));
        // The wait dialog shown during verification must be dismissed on failure, not merely
        // covered by the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A 400 by 300 JPEG is taken through the camera intent and must show as landscape, then the
     * profile is saved. Both the full photo and its thumbnail are uploaded, and only the
     * thumbnail's address is stored on the customer.
     */
    @Test
    public void cameraPhotoIsUploadedToS3AndShownBack() throws Exception {
        int id = signedUp(EMAIL);
        // the system creates the app's providers when its process starts
        Robolectric.setupContentProvider(FileContentProvider.class, "com.garmevel.android.fileprovider");
        // The grant is given up front because the next steps read the capture intent straight
        // after the camera button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddProfileActivity activity = Robolectric.buildActivity(AddProfileActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.btnAddPhoto).performClick();
        latestPopup().findViewById(R.id.btnOpenCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This plays the camera app: it writes the picture to the output uri the app put in the
        // intent, which resolves through the file provider set up above.
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, as it does from camera apps that were given an
        // output uri, so the app must read the file it named itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitForPhoto((ImageView) activity.findViewById(R.id.ivProfilePic), true);
        fillNames(activity);
        activity.findViewById(R.id.btnNext).performClick();

        // Uploads are queued as service starts and run only when this is called; without it no S3
        // key would ever appear.
        runTransferService();
        enterCode("+914155550123", null);
        waitUntil(activity::isFinishing);
        String url = StubServer.backend().customer(id).imageUrl;
        // The stored file name without .jpg is the base of both keys. For example, a name abc.jpg
        // gives ProfilePictures/abc.jpg for the full photo and ProfilePictures/abc_thumb.jpg for
        // the thumbnail.
        String name = FileContentProvider.getUniqueFileName().replace(".jpg", "");
        assertEquals("https://s3.amazonaws.com/rideshare-bucket/ProfilePictures/" + name + "_thumb.jpg", url);
        // Two keys are expected, the full photo and its thumbnail. The full one must match the
        // file in the app's files dir byte for byte.
        waitUntil(() -> StubServer.s3().keys().size() == 2);
        assertArrayEquals(Files.readAllBytes(new File(activity.getFilesDir(), name + ".jpg").toPath()),
                StubServer.s3().get("rideshare-bucket", "ProfilePictures/" + name + ".jpg").bytes);

        // "My profile" loads the thumbnail from that address
        AddProfileActivity myProfile = Robolectric.buildActivity(AddProfileActivity.class,
                new Intent().putExtra("fromScreen", "More")).setup().get();
        ImageView picture = (ImageView) myProfile.findViewById(R.id.ivProfilePic);
        // The thumbnail keeps the photo's landscape shape, which is how the test tells it apart
        // from the square placeholder.
        waitForPhoto(picture, true);
    }

    /**
     * A signed-in customer who has a profile saves a two-wheeler, so fourWheeler must be stored as
     * false. Finishing the vehicle screen opens the quick tour, whose right toolbar action opens
     * the new-route screen.
     */
    @Test
    public void vehicleIsSavedAndQuickTourLeadsToNewRoute() throws Exception {
        int id = customer(EMAIL, "Ann", "+1");
        signIn(id, EMAIL, "US", "+1");
        AddVehicleActivity activity = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
        fill(activity, R.id.etVehicleMake, "Honda");
        fill(activity, R.id.etVehicleModel, "Activa");
        fill(activity, R.id.etRegistrationNumber, "KA01AB1234");
        activity.findViewById(R.id.rbTwoWheeler).performClick();
        activity.findViewById(R.id.tvRight).performClick();
        waitUntil(activity::isFinishing);
        Backend.Vehicle vehicle = StubServer.backend().customer(id).vehicle;
        assertEquals("Honda Activa KA01AB1234 false", vehicle.make + " " + vehicle.model + " " + vehicle.regNumber + " " + vehicle.fourWheeler);

        Intent tour = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickTourActivity.class.getName(), tour.getComponent().getClassName());
        QuickTourActivity quickTour = Robolectric.buildActivity(QuickTourActivity.class, tour).setup().get();
        assertEquals(string(R.string.quick_tour), text(quickTour, R.id.tvTitle));
        quickTour.findViewById(R.id.tvRight).performClick();
        assertEquals(AddNewRouteActivity.class.getName(), shadowOf(quickTour).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Editing an existing profile. Next with nothing changed only toasts no_change. A Downloads
     * document with a non-numeric id is refused with a toast. A real file picked while the screen
     * is paused is kept after resume. Saving then sends the new occupation, keeps the country code
     * read from the server, uploads the PNG and stores the thumbnail address. A last upload with
     * the server down must end in the error toast.
     */
    @Test
    public void myProfileUpdatesOnlyChangesAndUploadsGalleryPhoto() throws Exception {
        int id = customer(EMAIL, "Ann", "+1");
        StubServer.call("UpdateCustomerProfile", "{\"CustomerId\":" + id
                + ",\"ProfileImageURL\":\"https://s3.amazonaws.com/rideshare-bucket/ProfilePictures/old_thumb.jpg\"}");
        // Country and code are left empty in the session, so the US +1 the screen shows later can
        // only come from the server's profile.
        signIn(id, EMAIL, "", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AddProfileActivity> controller = Robolectric.buildActivity(AddProfileActivity.class,
                new Intent().putExtra("fromScreen", "More")).setup();
        AddProfileActivity activity = controller.get();
        waitUntil(() -> "Ann".equals(text(activity, R.id.etFirstName)));
        assertEquals(string(R.string.my_profile), text(activity, R.id.tvTitle));
        assertEquals("US +1", text(activity, R.id.btnCountryCode));
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(string(R.string.no_change), ShadowToast.getTextOfLatestToast());

        // This picture is a 300 by 400 PNG in portrait, so it differs from both the camera test's
        // landscape photo and the square placeholder.
        File photo = new File(activity.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            picture(300, 400).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        byte[] original = Files.readAllBytes(photo.toPath());
        activity.findViewById(R.id.btnAddPhoto).performClick();
        latestPopup().findViewById(R.id.btnOpenGallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // a Downloads document whose id is not a number is refused, not a crash
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Registering a documents provider for this authority makes DocumentsContract treat the
        // uri as a document uri, which sends the app down its Downloads branch with the id msf:31.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:31")));
        assertEquals(string(R.string.toast_online_image), ShadowToast.getTextOfLatestToast());
        // The result arrives while the screen is paused, as it does after returning from the
        // system picker. Resuming must not reset the country button or drop the picked photo.
        controller.pause();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        controller.resume();
        assertEquals("US +1", text(activity, R.id.btnCountryCode));
        waitForPhoto((ImageView) activity.findViewById(R.id.ivProfilePic), false);
        fill(activity, R.id.etOccupation, "Pilot");
        activity.findViewById(R.id.btnNext).performClick();
        runTransferService();
        waitForToast(string(R.string.data_updated_successfully));
        assertEquals("Pilot", StubServer.backend().customer(id).occupation);
        assertEquals("+1", StubServer.backend().customer(id).countryCode);
        // The thumbnail name is the picked file's base name plus _thumb.jpg even though the source
        // is a PNG, while the full upload keeps its .png key.
        assertEquals("https://s3.amazonaws.com/rideshare-bucket/ProfilePictures/gallery_thumb.jpg", StubServer.backend().customer(id).imageUrl);
        waitUntil(() -> StubServer.s3().keys().contains("rideshare-bucket/ProfilePictures/gallery.png"));
        // Whatever processing the upload does, the picked file must stay byte for byte as it was
        // written.
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));

        // an upload that fails says so
        activity.findViewById(R.id.btnAddPhoto).performClick();
        latestPopup().findViewById(R.id.btnOpenGallery).performClick();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        activity.findViewById(R.id.btnNext).performClick();
        // The server is stopped after Next but before the transfer runs, so it is the upload
        // itself that fails and has to report the error.
        StubServer.stop();
        runTransferService();
        waitForToast(string(R.string.error_msg));
    }

    /**
     * With no image address on the server, editing must still detect a change and save it without
     * any upload, so no runTransferService call is needed. The new occupation is also cached in
     * preferences.
     */
    @Test
    public void myProfileWithoutPhotoSavesChanges() throws Exception {
        int id = customer(EMAIL, "Ann", "+1");
        StubServer.backend().customer(id).imageUrl = null; // the profile comes back without an image address
        signIn(id, EMAIL, "US", "+1");
        AddProfileActivity activity = Robolectric.buildActivity(AddProfileActivity.class,
                new Intent().putExtra("fromScreen", "More")).setup().get();
        waitUntil(() -> "Ann".equals(text(activity, R.id.etFirstName)));
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(string(R.string.no_change), ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.etOccupation, "Pilot");
        activity.findViewById(R.id.btnNext).performClick();
        waitForToast(string(R.string.data_updated_successfully));
        assertEquals("Pilot", StubServer.backend().customer(id).occupation);
        assertEquals("Pilot", preferences().getStringValue("occupation"));
    }

    /**
     * Both links open CommonWebview with the matching title and address, and the toolbar's
     * navigation button must finish the page.
     */
    @Test
    public void termsAndPrivacyOpenInWebview() {
        signedUp(EMAIL);
        AddProfileActivity activity = Robolectric.buildActivity(AddProfileActivity.class, new Intent()).setup().get();
        int[] links = {R.id.tvTermsAndConditions, R.id.tvPrivacyPolicy};
        String[] titles = {string(R.string.terms_and_condition), string(R.string.privacy_policy)};
        String[] urls = {"https://www.rideshare.example/terms.html", "https://www.rideshare.example/privacy.html"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(links[i]).performClick();
            CommonWebview page = Robolectric.buildActivity(CommonWebview.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], text(page, R.id.tvTitle));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            Toolbar toolbar = (Toolbar) page.findViewById(R.id.toolbar);
            // The navigation icon is found by type rather than id, so every ImageButton child of
            // the toolbar gets clicked.
            for (int c = 0; c < toolbar.getChildCount(); c++) {
                if (toolbar.getChildAt(c) instanceof ImageButton) {
                    toolbar.getChildAt(c).performClick();
                }
            }
            assertTrue(page.isFinishing());
        }
    }

    /**
     * Each Next click must toast the first empty field in the order first name, last name, email,
     * mobile, and then the step fills that field in. The email is cleared first because it can be
     * prefilled from sign-up. The vehicle screen repeats this check for make, model and
     * registration, and nothing may reach the server.
     */
    @Test
    public void detailsAreCheckedInFieldOrder() throws Exception {
        int id = signedUp(EMAIL);
        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class, new Intent()).setup().get();
        fill(profile, R.id.etEmail, "");
        Object[][] steps = {{R.id.etFirstName, "Ann", R.string.toast_please_enter_first_name},
                {R.id.etLastName, "Lee", R.string.toast_please_enter_last_name},
                {R.id.etEmail, EMAIL, R.string.toast_please_enter_email},
                {R.id.etMobileNumber, "123456789", R.string.toast_please_enter_mobile_number}};
        for (Object[] step : steps) {
            profile.findViewById(R.id.btnNext).performClick();
            assertEquals(string((Integer) step[2]), ShadowToast.getTextOfLatestToast());
            fill(profile, (Integer) step[0], (String) step[1]);
        }
        // 123456789 has nine digits, one short of the ten that isValidPhoneNumber requires, so the
        // mobile toast appears again.
        profile.findViewById(R.id.btnNext).performClick();
        assertEquals(string(R.string.toast_please_enter_mobile_number), ShadowToast.getTextOfLatestToast());

        AddVehicleActivity vehicle = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
        Object[][] vehicleSteps = {{R.id.etVehicleMake, "Honda", R.string.toast_please_enter_vehicle_make},
                {R.id.etVehicleModel, "City", R.string.toast_please_enter_vehicle_model},
                {R.id.etRegistrationNumber, "KA01", R.string.toast_please_enter_registration_number}};
        for (Object[] step : vehicleSteps) {
            vehicle.findViewById(R.id.tvRight).performClick();
            assertEquals(string((Integer) step[2]), ShadowToast.getTextOfLatestToast());
            fill(vehicle, (Integer) step[0], (String) step[1]);
        }
        assertNull(StubServer.backend().customer(id).vehicle);
        assertFalse(StubServer.backend().customer(id).profileCreated);
    }

    /**
     * A closedNetwork object in preferences locks the organization field to the network's name and
     * shows the closed network note.
     */
    @Test
    public void closedNetworkLocksOrganization() throws Exception {
        signedUp("bo@closednet.example");
        ClosedNetwork network = new ClosedNetwork();
        network.setName("Closednet Staff");
        preferences().putObject("closedNetwork", network);
        AddProfileActivity activity = Robolectric.buildActivity(AddProfileActivity.class, new Intent()).setup().get();
        assertFalse(activity.findViewById(R.id.etOrganization).isEnabled());
        assertEquals("Closednet Staff", text(activity, R.id.etOrganization));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvClosedNetworkMessage).getVisibility());
    }

    /**
     * These assertions pin the phone rules. A number is valid with 10 to 14 digits, so null, 9
     * digits and 15 digits all fail. The country list holds IN and then US. An unknown code such
     * as +44 gets no code-and-name label, yet getCountry still returns US for it.
     */
    @Test
    public void phoneRules() {
        assertFalse(PhoneUtil.isValidPhoneNumber(null));
        assertFalse(PhoneUtil.isValidPhoneNumber("123456789"));
        assertTrue(PhoneUtil.isValidPhoneNumber("1234567890"));
        assertTrue(PhoneUtil.isValidPhoneNumber("12345678901234"));
        assertFalse(PhoneUtil.isValidPhoneNumber("123456789012345"));
        PhoneUtil phoneUtil = new PhoneUtil(RuntimeEnvironment.getApplication());
        assertEquals("[India ( IN +91 ), United States ( US +1 )]", phoneUtil.getCountryNameAndCode().toString());
        assertEquals("US +1", phoneUtil.getCountryCodeAndName("+1"));
        assertNull(phoneUtil.getCountryCodeAndName("+44"));
        assertEquals("IN", phoneUtil.getCountry("+91"));
        assertEquals("US", phoneUtil.getCountry("+44"));
    }

    /** A customer who has just signed up, signed in on the app, with no profile yet. */
    private static int signedUp(String email) {
        // Signs up through the stub server, reads CustomerId from the JSON reply, and signs in
        // with empty country fields, so screens see a session but no profile.
        int id = StubServer.call("SignUpCustomer", "{\"EmailAddress\":\"" + email + "\",\"Password\":\"secret1\"}")
                .getAsJsonObject().get("CustomerId").getAsInt();
        signIn(id, email, "", "");
        return id;
    }

    private static SharedPreferenceManager preferences() {
        // A new manager is built on each call, but it reads the same application preferences the
        // app writes.
        return new SharedPreferenceManager(RuntimeEnvironment.getApplication());
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fillNames(Activity activity) {
        fill(activity, R.id.etFirstName, "Ann");
        fill(activity, R.id.etLastName, "Lee");
        fill(activity, R.id.etMobileNumber, "4155550123");
    }

    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns the content of the most recent popup window. A popup must already have been
        // shown, otherwise this fails on a null window.
        return popup.getContentView();
    }

    /** Types the code (null: the code that was sent) into the code popup and verifies; returns the popup's text. */
    private static String enterCode(String phone, String code) throws Exception {
        // Waits until the latest popup is the code popup rather than the photo chooser before
        // reading from it.
        waitUntil(() -> latestPopup().findViewById(R.id.btnVerify) != null);
        View popup = latestPopup();
        ((EditText) popup.findViewById(R.id.etOtp)).setText(code == null ? PhoneAuthProvider.getLastCodeSentTo(phone) : code);
        // The text is captured before verifying because the popup may close on success.
        String shown = textOf(popup);
        popup.findViewById(R.id.btnVerify).performClick();
        return shown;
    }

    /** Runs TransferService with each intent TransferUtility started it with, as the system would. */
    private static void runTransferService() {
        // Robolectric records started services but never runs them, so TransferUtility uploads
        // stay idle until this call. Intents are drained in order. The service is created once,
        // from the first intent, and each intent gets the next startId starting at 1. The final
        // assert fails the test when nothing was queued.
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TransferService> service = null;
        int startId = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(TransferService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        assertTrue(startId > 0);
    }

    /** Waits until the picture shows a landscape or portrait photo (the placeholder is square). */
    private static void waitForPhoto(ImageView view, boolean landscape) throws Exception {
        // Because == binds looser than >, this reads as landscape == (width > height), and the
        // width must also differ from the height. For a 400 by 300 photo and landscape true, true
        // == true and 400 != 300 both pass. A square placeholder fails in either mode because its
        // width equals its height.
        waitUntil(() -> {
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            return landscape == shown.getWidth() > shown.getHeight() && shown.getWidth() != shown.getHeight();
        });
    }

    private static Bitmap picture(int width, int height) {
        // One flat color is enough, since only the size and orientation matter to the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }
}
