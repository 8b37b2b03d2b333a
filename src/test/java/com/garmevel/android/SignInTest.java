/*
 * Drives the sign-in screens end to end in Robolectric against StubServer, then checks toasts,
 * stored preferences and the back end's customer record. Each test fills a fresh
 * WalkThroughActivity, clicks a view, and follows the intents the app starts from one screen to
 * the next. The step helpers at the bottom work as a chain: signUpPage builds a page, click
 * presses a view, assertStarted waits for the next started intent and takes it off the queue, and
 * open launches that intent as a live activity. Because assertStarted consumes intents, each test
 * must claim screens in the order the app starts them. Codes and new passwords are read back from
 * the stub mailbox.
 */
package com.garmevel.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.garmevel.android.activities.AddProfileActivity;
import com.garmevel.android.activities.DisclaimerActivity;
import com.garmevel.android.activities.EmailVerification;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.WalkThroughActivity;
import com.garmevel.android.utilities.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way in: sign up, verify the e-mail, accept the disclaimer, sign in, reset the password, Facebook. */
public class SignInTest extends AppTestCase {

    @Test
    public void newUserSignsUpVerifiesAcceptsTheDisclaimerAndReachesTheProfile() throws Exception {
        // The domain matters here: in these tests an address at this domain is routed through the
        // disclaimer, while the mail.example addresses go straight from verification to the
        // profile (see resendMailsANewCode and signInOpensTheFirstStepTheAccountLacks).
        String email = "ann@closednet.example";
        click(signUpPage(email, "secret1"), R.id.btnSignUp);
        EmailVerification verification = open(EmailVerification.class);
        // The message is the formatted resource with the address filled in, so this also checks
        // that the email reached the verification screen.
        assertTrue(textOf(verification).contains(string(R.string.verification_email_sent, email)));

        ((EditText) verification.findViewById(R.id.etPasscode)).setText(StubServer.mailbox().lastCodeFor(email));
        // Uses the last code the stub mailbox holds for the address, so the verification passes
        // only if sign-up really mailed one.
        click(verification, R.id.btnSignIn);
        DisclaimerActivity disclaimer = open(DisclaimerActivity.class);
        WebView text = (WebView) disclaimer.findViewById(R.id.wvDisclaimer);
        // The disclaimer must be loaded through loadDataWithBaseURL. If it were loaded another
        // way, the shadow's last call would be null and this line would fail with an exception
        // instead of an assertion.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("members only.<br>Carry"));
        click(disclaimer, R.id.tvRight);

        AddProfileActivity profile = open(AddProfileActivity.class);
        assertEquals(email, ((EditText) profile.findViewById(R.id.etEmail)).getText().toString());
        // Checks that the back end's record holds both steps, not just that the screens moved on.
        Backend.Customer customer = StubServer.backend().customerByEmail(email);
        assertTrue(customer.emailVerified && customer.disclaimerShown);
    }

    @Test
    public void anEmptyOrWrongCodeShowsTheCodesMessages() throws Exception {
        String email = "bob@mail.example";
        click(signUpPage(email, "secret1"), R.id.btnSignUp);
        EmailVerification verification = open(EmailVerification.class);
        click(verification, R.id.btnSignIn);
        // No wait: an empty code is rejected before any server call, so the toast is already
        // there.
        assertEquals(string(R.string.toast_please_enter_verification_code), ShadowToast.getTextOfLatestToast());

        ((EditText) verification.findViewById(R.id.etPasscode)).setText("000000");
        // Each wrong attempt adds one toast to the empty-code toast shown before it. After attempt
        // 1 there are 2 toasts, and after attempt 3 there are 4.
        for (int wrong = 1; wrong <= 3; wrong++) {
            click(verification, R.id.btnSignIn);
            // Copied into its own variable because the lambda needs an effectively final value and
            // the loop counter changes.
            int toasts = wrong + 1;
            waitUntil(() -> ShadowToast.shownToastCount() == toasts);
        }
        // two wrong codes show the error; at the third the back end mails a new code (1002)
        assertTrue(ShadowToast.showedToast(string(R.string.error_msg)));
        assertEquals(string(R.string.verification_email_sent, email), ShadowToast.getTextOfLatestToast());
        // Two mails: the one sent at sign-up and the new one sent after the third wrong code.
        assertEquals(2, StubServer.mailbox().mailsTo(email).size());
        // The screen stays open after the failures, so the user can still type the new code.
        assertFalse(verification.isFinishing());
    }

    @Test
    public void resendMailsANewCode() throws Exception {
        String email = "cy@mail.example";
        click(signUpPage(email, "secret1"), R.id.btnSignUp);
        EmailVerification verification = open(EmailVerification.class);
        click(verification, R.id.tvResendPasscode);
        waitForToast(string(R.string.verification_email_sent, email));
        // Resend adds a second mail rather than replacing the first.
        assertEquals(2, StubServer.mailbox().mailsTo(email).size());

        ((EditText) verification.findViewById(R.id.etPasscode)).setText(StubServer.mailbox().lastCodeFor(email));
        click(verification, R.id.btnSignIn);
        // This address is not at the disclaimer domain, so verification leads straight to the
        // profile.
        open(AddProfileActivity.class);
    }

    @Test
    public void returningUserSignsInAndGoesHome() throws Exception {
        int id = customer("dee@mail.example", "Dee", "+1");
        WalkThroughActivity page = signUpPage("dee@mail.example", "secret1");
        click(page, R.id.btnSignIn);
        assertStarted(HomeScreenActivity.class);
        // The walkthrough finishes, so going back from home does not return to the sign-in page.
        assertTrue(page.isFinishing());
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getBooleanValue("isUserLoggedIn"));
        assertEquals(id, preferences.getCustomerId());
    }

    @Test
    public void signInOpensTheFirstStepTheAccountLacks() throws Exception {
        // The account is made by calling the back end directly, so it starts unverified and the
        // app's sign-up flow never runs.
        StubServer.call("SignUpCustomer", "{\"EmailAddress\":\"eve@mail.example\",\"Password\":\"pw\"}");
        click(signUpPage("eve@mail.example", "pw"), R.id.btnSignIn);
        assertStarted(EmailVerification.class);

        // Flips the flag on the stub's record in place, so the next sign-in sees a verified
        // account.
        StubServer.backend().customerByEmail("eve@mail.example").emailVerified = true;
        // A new page for each sign-in, because the previous page may already have moved on to
        // another screen.
        click(signUpPage("eve@mail.example", "pw"), R.id.btnSignIn);
        assertStarted(AddProfileActivity.class);

        StubServer.call("SignUpCustomer", "{\"EmailAddress\":\"fay@closednet.example\",\"Password\":\"pw\"}");
        StubServer.backend().customerByEmail("fay@closednet.example").emailVerified = true;
        click(signUpPage("fay@closednet.example", "pw"), R.id.btnSignIn);
        // Verified but never shown the disclaimer, at the disclaimer domain, so sign-in resumes at
        // the disclaimer.
        assertStarted(DisclaimerActivity.class);
    }

    @Test
    public void signUpPageChecksTheInputAndShowsTheBackEndsAnswers() throws Exception {
        customer("gus@mail.example", "Gus", "+1");
        // Each row holds an email, a password and the toast expected for that input. All three are
        // caught before any server call, so the latest toast can be read at once without waiting.
        String[][] cases = {
                {"", "pw", string(R.string.toast_please_enter_email)},
                {"gus@", "pw", string(R.string.toast_please_enter_valid_email)},
                {"gus@mail.example", "", string(R.string.toast_please_enter_password)},
        };
        for (String[] c : cases) {
            // A fresh page per row, so text from an earlier row never carries over.
            click(signUpPage(c[0], c[1]), R.id.btnSignUp);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // These two answers come from the back end, so the test has to wait for the toast.
        click(signUpPage("gus@mail.example", "other"), R.id.btnSignUp);
        waitForToast(string(R.string.email_already_registered));
        click(signUpPage("gus@mail.example", "wrong"), R.id.btnSignIn);
        waitForToast(string(R.string.invalid_email_or_password));
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatSignsIn() throws Exception {
        customer("hal@mail.example", "Hal", "+1");
        // Empty fields, because forgot-password asks for its own address in a dialog.
        WalkThroughActivity page = signUpPage("", "");
        // An address of blanks keeps the dialog open; nothing is sent.
        assertTrue(askForNewPassword(page, "  ").isShowing());
        // Each call opens a new dialog on the same page, and askForNewPassword fills the latest
        // one.
        askForNewPassword(page, "nobody@mail.example");
        waitForToast(string(R.string.email_not_registered));

        askForNewPassword(page, "hal@mail.example ");
        // The trailing space in the input is gone from the toast's address, so the input is
        // trimmed before use.
        waitForToast(string(R.string.password_reset_sent, "hal@mail.example"));
        // The reset mail's content is used as the new password, and signing in with it must reach
        // home.
        click(signUpPage("hal@mail.example", StubServer.mailbox().lastCodeFor("hal@mail.example")), R.id.btnSignIn);
        assertStarted(HomeScreenActivity.class);
    }

    @Test
    public void facebookSignInReachesTheProfileWithTheFacebookName() throws Exception {
        StubServer.facebook().addUser("fb-token-1", "10001", "Ivy Lee", "ivy@mail.example");
        WalkThroughActivity page = signUpPage("", "");
        click(page, R.id.btnFacebook);
        // The stub Facebook service knows only the token registered above, so this token fails and
        // the login error toast shows.
        finishFacebookLogin(page, "expired-token", "10001");
        waitForToast(string(R.string.facebook_login_failed));

        // Clicks again to start a new login intent, because finishFacebookLogin took the previous
        // one off the queue.
        click(page, R.id.btnFacebook);
        finishFacebookLogin(page, "fb-token-1", "10001");

        AddProfileActivity profile = open(AddProfileActivity.class);
        // The Facebook display name is split into first and last name on the profile form.
        assertEquals("Ivy", ((EditText) profile.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("Lee", ((EditText) profile.findViewById(R.id.etLastName)).getText().toString());
        // The key is read exactly as the app spells it.
        assertTrue(new SharedPreferenceManager(profile).getBooleanValue("isFBUSer"));
        assertEquals("10001", StubServer.backend().customerByEmail("ivy@mail.example").facebookId);
    }

    // ---- steps ----

    private static WalkThroughActivity signUpPage(String email, String password) {
        // setup runs the activity through create, start and resume, so its views exist and respond
        // to clicks.
        WalkThroughActivity page = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etEmail)).setText(email);
        ((EditText) page.findViewById(R.id.etPassword)).setText(password);
        return page;
    }

    private static Dialog askForNewPassword(WalkThroughActivity page, String email) {
        click(page, R.id.tvForgotPassword);
        // Runs the posted work on the main looper so the dialog is showing before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(email);
        dialog.findViewById(R.id.btnDone).performClick();
        // Returned so the caller can check whether the dialog closed.
        return dialog;
    }

    /**
     * The SDK's login screen can't run here: the walkthrough gets the result that screen returns
     * once the user has logged in, and the SDK goes on from there.
     */
    private static void finishFacebookLogin(WalkThroughActivity page, String accessToken, String userId) throws Exception {
        // The intent the Facebook SDK started for its login screen, which carries the SDK's
        // request.
        Intent login = shadowOf(page).getNextStartedActivity();
        // The request the SDK built. It has to be echoed back in the result for the SDK to accept
        // it.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's application id must come from the same resource the app gives the SDK, and
        // its user id must match the stub user for the sign-in to succeed.
        AccessToken token = new AccessToken(accessToken, string(R.string.facebook_app_id), userId,
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        // createTokenResult is not public, so it is found by reflection, with the request's
        // runtime class as its parameter type.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Puts the result under the key the SDK reads when its login screen returns.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivers the result to the page as the answer to the login intent, with RESULT_OK, as if
        // the user had logged in.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, result);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click listener at once on the test thread. Any back-end work it
        // starts is awaited by the caller.
        activity.findViewById(id).performClick();
    }

    /** Waits for the app to start the screen, and launches it with that intent. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // Launching with the started intent keeps the extras the app passed, such as the email
        // shown on the profile.
        return Robolectric.buildActivity(screen, assertStarted(screen)).setup().get();
    }

    /**
     * Returns the consumed intent so open can launch the screen with it.
     */
    private static Intent assertStarted(Class<? extends Activity> screen) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits because the app starts many screens only after a back-end answer arrives. peek
        // leaves the intent queued, and the next line removes it.
        waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // Compares class names because the intent holds only the component's name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
