/*
 * Gives the app's Robolectric tests their shared setup and helpers. Before each test it starts and
 * empties the stub back end and sets the framework clock to the JVM clock. After each test it runs
 * the main looper until Volley's queue has no requests left. Tests build back-end state through
 * StubServer calls (customer, route) and sign the app in by writing shared preferences. They then
 * drive the screens and poll with waitUntil, which has to run the main looper because Volley
 * answers there. textOf turns a view tree into newline-separated text, so one contains check can
 * match several views in order.
 */
package com.garmevel.android;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garmevel.android.models.LoginModel;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the back end's replacement runs, and the main looper is run until the app has its answer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    /** Starts the server for each test (a test may stop it to cut the app off) with no records. */
    @Before
    public void resetServer() {
        StubServer.start();
        // Reset runs after start, so every test begins with no records even if the previous test
        // left the server running or stopped it.
        StubServer.reset();
        // Robolectric's framework clock starts in 1970; a device's shows today (DateUtils.isToday).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * A test ends once the app's requests are answered: a late answer would run in the next test's main looper
     * (on views whose pending layout that test no longer knows) and reach the next test's server.
     */
    @After
    public void finishRequests() throws Exception {
        // The app's private Volley queue is read by reflection. If AppController's field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test fails in teardown.
        Field queue = AppController.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(AppController.getInstance());
        // mCurrentRequests is Volley's set of requests that were added and have not finished yet.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        // With no queue there is nothing to wait for: Set.of() is empty, so waitUntil returns
        // after one looper pass.
        Set<?> pending = requests == null ? Set.of() : (Set<?>) current.get(requests);
        waitUntil(() -> {
            // Volley adds to and removes from this set under a lock on the set itself, so the
            // check takes the same lock.
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    /** A customer who signed up, verified the e-mail and saved a profile on the back end; returns the id. */
    protected static int customer(String email, String firstName, String countryCode) {
        // Goes through the stub's own operations in the order the app uses them (sign up, verify,
        // add profile), so the customer ends up as a real sign-up would leave it.
        JsonObject signUp = StubServer.call("SignUpCustomer",
                "{\"EmailAddress\":\"" + email + "\",\"Password\":\"secret1\"}").getAsJsonObject();
        int id = signUp.get("CustomerId").getAsInt();
        // The verification code is the last one the stub mailed to this address, so verifying
        // again would use the newest code.
        StubServer.call("VerifyCustomer", "{\"CustomerId\":" + id + ",\"EmailAddress\":\"" + email
                + "\",\"EmailVerificationCode\":\"" + StubServer.mailbox().lastCodeFor(email) + "\"}");
        // Every customer gets the same phone number, already verified. The call tests expect it
        // behind the country code, for example tel:+14155550100 for "+1".
        StubServer.call("addCustomerProfile", "{\"CustomerId\":" + id + ",\"EmailAddress\":\"" + email
                + "\",\"FirstName\":\"" + firstName + "\",\"LastName\":\"Tester\",\"CountryCode\":\""
                + countryCode + "\",\"PhoneNumber\":\"4155550100\",\"PhoneVerified\":true}");
        return id;
    }

    /** Leaves the app signed in as that customer, as the sign-up and profile screens do. */
    protected static void signIn(int id, String email, String country, String countryCode) {
        // Only local preferences are written and the back end is not asked, so the id and e-mail
        // must belong to a customer made with customer().
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        LoginModel login = new LoginModel();
        login.setCustomerId(id);
        login.setEmailAddress(email);
        preferences.putObject("userLoginModel", login);
        preferences.setStringValue("userEmail", email);
        preferences.setStringValue("country", country);
        preferences.setStringValue("countryCode", countryCode);
        preferences.setBooleanValue("isUserLoggedIn", true);
    }

    /** A route of the customer on the back end, 100 Castro St to 1 Market St (routes alike match); returns its id. */
    protected static int route(int id, String name) {
        // Every route uses these same two end points, so any two customers with a route overlap
        // fully. The Circles tab's "100% overlap" rows rely on that.
        String start = "{\"AddressLine1\":\"100 Castro St\",\"City\":\"Mountain View\",\"Latitude\":37.3937,\"Longitude\":-122.0789}";
        String end = "{\"AddressLine1\":\"1 Market St\",\"City\":\"San Francisco\",\"Latitude\":37.7941,\"Longitude\":-122.3951}";
        return StubServer.call("saveAddressForCustomer", "{\"CustomerId\":" + id + ",\"CommuteNickName\":\"" + name
                + "\",\"StartingAddress\":" + start + ",\"DestinationAddress\":" + end + "}")
                .getAsJsonObject().get("AddressId").getAsInt();
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most about ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 500 passes with a 20 ms sleep each make about ten seconds, plus whatever time the looper
        // passes take.
        for (int i = 0; i < 500; i++) {
            // idle runs every task due on the paused main looper, which includes Volley callbacks
            // and posted layout passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // After the last pass the condition is checked once more, and the test fails with "timed
        // out waiting" if it is still false.
        assertTrue("timed out waiting", condition.call());
    }

    /** The device's network, as the app checks it before each request: off, or back on. */
    protected static void online(boolean on) {
        // A null active network is how the shadow reports that the device is offline. The
        // connected Wi-Fi info brings it back online.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    protected static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast that is then followed by another
        // one does not count.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String string(int id, Object... args) {
        // Expected texts are built from the app's own string resources with the same format
        // arguments, so they follow any change to the resources.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Every text that the view and its children show, one per line. */
    protected static String textOf(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    /** What the list's row at that position shows once laid out ("" before). */
    protected static String rowText(RecyclerView list, int position) {
        // The holder is null while the row is not laid out, for example before the adapter's data
        // has come or while the row is scrolled off.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : textOf(holder.itemView);
    }

    protected static String textOf(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first, parents before children, so the lines follow view order.
     * Visibility is not checked, so hidden views add their text too.
     */
    private static void collect(View view, StringBuilder builder) {
        // Buttons are TextViews, so their labels appear among the lines as well.
        if (view instanceof TextView) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
