/*
 * End-to-end ride sharing tests. Static helpers create customers, routes, schedules and shares
 * directly on the stub server. The tests then drive the home screen's rides tab or the search
 * screens and check the schedules the server holds. Ids come back from the server calls and travel
 * in int arrays laid out as first customer, their route, second customer, their route. signedIn
 * resets the preferences and the pending share singleton, which matters because several tests
 * switch from one customer to the other.
 */
package com.garmevel.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.garmevel.android.activities.AvailableMatchesActivity;
import com.garmevel.android.activities.AvailableSharingActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.StripeConnectWebview;
import com.garmevel.android.models.PendingShareRideRequest;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RidesTest extends AppTestCase {

    // Ann commutes Mountain View -> San Francisco, Bob Palo Alto -> San Francisco: 26.05 shared miles.
    static final String CASTRO = place(37.3937, -122.0789), MARKET = place(37.7941, -122.3951);
    static final String UNIVERSITY = place(37.4457, -122.1611), MISSION = place(37.7887, -122.3985);
    /**
     * Two days ahead, so the schedules stay in the future whatever time of day the tests run.
     */
    static final LocalDate DAY = LocalDate.now().plusDays(2);

    static String place(double lat, double lng) {
        // The latitude doubles as AddressLine1, which gives each place distinct address text
        // without any more data.
        return "{\"AddressLine1\":\"" + lat + "\",\"City\":\"Bay\",\"Country\":\"US\",\"Latitude\":" + lat + ",\"Longitude\":" + lng + "}";
    }

    static String date(LocalDate d) {
        // Month and day are not zero-padded, matching the M/d/yyyy form the schedule and share
        // JSON carries.
        return d.format(DateTimeFormatter.ofPattern("M/d/yyyy"));
    }

    static int route(int customerId, String name, String start, String dest) {
        // Saves a named commute and returns the AddressId the server assigns; later schedule and
        // share calls refer to that id.
        return StubServer.call("saveAddressForCustomer", "{\"CustomerId\":" + customerId + ",\"CommuteNickName\":\"" + name
                + "\",\"StartingAddress\":" + start + ",\"DestinationAddress\":" + dest + "}").getAsJsonObject().get("AddressId").getAsInt();
    }

    /** A one-leg outbound schedule; mode 1 drives, 2 rides. */
    static void schedule(int customerId, int routeId, LocalDate d, String time, int mode) {
        schedule(customerId, routeId, d, time, mode, 0);
    }

    /** A one-leg schedule of that type (0 outbound, 1 inbound). */
    static void schedule(int customerId, int routeId, LocalDate d, String time, int mode, int type) {
        // Sends a Schedule array with a single entry, so each call sets one leg on one date.
        StubServer.call("SaveScheduleData", "{\"CustomerId\":" + customerId + ",\"AddressId\":" + routeId + ",\"Schedule\":[{\"ScheduleDate\":\""
                + date(d) + "\",\"LeavingTime\":\"" + time + "\",\"ScheduleType\":" + type + ",\"DrivingMode\":" + mode + "}]}");
    }

    static JsonElement share(int me, int myRoute, int other, int otherRoute, LocalDate d) {
        // Uses type 0, the outbound leg.
        return share(me, myRoute, other, otherRoute, d, 0);
    }

    static JsonElement share(int me, int myRoute, int other, int otherRoute, LocalDate d, int type) {
        // The share names both customers' routes for the date. The ScheduleType is sent only
        // inside the other customer's schedule.
        return StubServer.call("ShareRide", "{\"Date\":\"" + date(d) + "\",\"MySchedule\":{\"CustomerId\":" + me + ",\"AddressId\":" + myRoute
                + "},\"SharedCustomerSchedule\":{\"CustomerId\":" + other + ",\"AddressId\":" + otherRoute + ",\"ScheduleType\":" + type + "}}");
    }

    /** Ann and Bob (US) with their routes: {ann, annRoute, bob, bobRoute}. */
    static int[] annAndBob(String countryCode) {
        int ann = customer("ann@example.com", "Ann", countryCode);
        int bob = customer("bob@example.com", "Bob", countryCode);
        // Customers are created first and then one route each, so the array pairs each id with its
        // own route.
        return new int[]{ann, route(ann, "Work", CASTRO, MARKET), bob, route(bob, "Office", UNIVERSITY, MISSION)};
    }

    /** The app as the customer left it after adding a route (the prefs of anyone before are gone). */
    static void signedIn(int id, String email, String country) {
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // Clearing the preferences and the PendingShareRideRequest singleton stops an earlier
        // customer's parked share or flags from carrying into this session.
        preferences.clearSharedPreference();
        PendingShareRideRequest.getInstance().setAllToNull();
        // The phone code follows the country: US gives 1, and any other country gives 91.
        signIn(id, email, country, "US".equals(country) ? "1" : "91");
        // These flags mark the customer as past route setup and the notification popup, and the
        // stored stripeCustomerId mirrors the server's value.
        preferences.setBooleanValue("hasRoute", true);
        preferences.setBooleanValue("hasShownNotificationPopUp", true);
        preferences.setStringValue("stripeCustomerId", StubServer.backend().customer(id).stripeCustomerId);
    }

    static ActivityController<HomeScreenActivity> home(int tab) {
        // Tab 2 is the rides tab wherever this is used here.
        return Robolectric.buildActivity(HomeScreenActivity.class, new Intent().putExtra("selectedTab", tab)).setup();
    }

    static HomeScreenActivity ridesTab(int id, String email) throws Exception {
        signedIn(id, email, "US");
        HomeScreenActivity home = home(2).get();
        // The match's profile picture appears only after the rides have loaded, so its presence is
        // the load signal.
        waitUntil(() -> home.findViewById(R.id.profilePic) != null);
        return home;
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static Backend.Schedule scheduleOf(int customerId) {
        // Returns the first schedule the server holds for the customer; get throws if there is
        // none.
        return StubServer.backend().schedules.values().stream().filter(s -> s.customerId == customerId).findFirst().get();
    }

    /**
     * The only match is the customer who drives that day. The popup shows the overlap and the
     * cost, and Share links the two schedules as partners. From the driver's side, the popup then
     * says they are driving and the button has become cancel.
     */
    @Test
    public void ridesTabShowsTheMatchAndSharesWithIt() throws Exception {
        int[] m = annAndBob("1");
        schedule(m[2], m[3], DAY, "08:15 AM", 1);
        HomeScreenActivity home = ridesTab(m[0], "ann@example.com");
        assertTrue(textOf(home).contains("Bob\nDriver|08:15 AM"));
        home.findViewById(R.id.profilePic).performClick();
        String shown = textOf(popup());
        assertTrue(shown, shown.contains("Bob Tester is driving") && shown.contains("26.05 mi overlap (64%)") && shown.contains("Cost: 13.03"));
        popup().findViewById(R.id.btnShare).performClick();
        waitForToast("Ride shared successfully!");
        assertEquals(scheduleOf(m[2]), scheduleOf(m[0]).partner());

        // Bob sees Ann riding with him.
        ridesTab(m[2], "bob@example.com").findViewById(R.id.profilePic).performClick();
        assertTrue(textOf(popup()).contains(string(R.string.you_are_driving) + "\n"));
        assertEquals(string(R.string.cancel_ride), textOf(popup().findViewById(R.id.btnShare)).trim());
    }

    /**
     * The rider already has a schedule that day on another route. Share must offer an override
     * that lists it, and after the override the rider's schedule is on the shared route with
     * status 2.
     */
    @Test
    public void conflictingScheduleIsReplacedOnOverride() throws Exception {
        int[] m = annAndBob("1");
        int gym = route(m[0], "Gym", place(37.3364, -121.8905), place(37.8021, -122.274));
        schedule(m[0], gym, DAY, "07:00 AM", 2);
        schedule(m[2], m[3], DAY, "08:15 AM", 1);
        ridesTab(m[0], "ann@example.com").findViewById(R.id.profilePic).performClick();
        popup().findViewById(R.id.btnShare).performClick();
        waitUntil(() -> popup().findViewById(R.id.btnOverride) != null);
        assertTrue(textOf(popup()).contains("Gym\n07:00 AM"));
        popup().findViewById(R.id.btnOverride).performClick();
        waitForToast("Ride shared successfully!");
        assertEquals(m[1], scheduleOf(m[0]).addressId);
        assertEquals(2, scheduleOf(m[0]).status());
    }

    /**
     * A share made on the server is cancelled from the driver's side, and both schedules go back
     * to status 1.
     */
    @Test
    public void cancelFromTheShareFreesBothSchedules() throws Exception {
        int[] m = annAndBob("1");
        schedule(m[2], m[3], DAY, "08:15 AM", 1);
        share(m[0], m[1], m[2], m[3], DAY);
        ridesTab(m[2], "bob@example.com").findViewById(R.id.profilePic).performClick();
        popup().findViewById(R.id.btnShare).performClick();
        waitForToast("Ride cancelled successfully!");
        assertEquals(1, scheduleOf(m[0]).status());
        assertEquals(1, scheduleOf(m[2]).status());
    }

    /**
     * The driver had no payout account. The parked share goes out after the return, and the other
     * schedule stays a rider's.
     */
    @Test
    public void driverWithoutPayoutAccountSharesOnReturn() throws Exception {
        int[] m = annAndBob("1");
        shareWithoutPayoutAccountAndReturn(m);
        waitUntil(() -> scheduleOf(m[2]).share != null);
        assertTrue(scheduleOf(m[0]).isRider());
    }

    /**
     * The driver already drives another route that day. The parked share then fails with the error
     * toast, and that other schedule is left in place with no share.
     */
    @Test
    public void shareOnReturnKeepsTheDriversOtherScheduleThatDay() throws Exception {
        int[] m = annAndBob("1");
        int gym = route(m[2], "Gym", place(37.3364, -121.8905), place(37.8021, -122.274));
        schedule(m[2], gym, DAY, "07:00 AM", 1);
        shareWithoutPayoutAccountAndReturn(m);
        waitForToast(string(R.string.error_msg));
        assertEquals(gym, scheduleOf(m[2]).addressId);
        assertNull(scheduleOf(m[2]).share);
    }

    /**
     * Outside the US the hasSetupBankAccount flag stands in for a payout account. A share clicked
     * while offline is held, and it goes out on the next resume once the app is online again.
     */
    @Test
    public void shareLeftOfflineGoesOutOnReturnOutsideUs() throws Exception {
        int[] m = annAndBob("91");
        schedule(m[0], m[1], DAY, "08:00 AM", 2);
        schedule(m[2], m[3], DAY, "08:00 AM", 1);
        signedIn(m[2], "bob@example.com", "IN");
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setBooleanValue("hasSetupBankAccount", true);
        ActivityController<HomeScreenActivity> bob = home(2);
        waitUntil(() -> bob.get().findViewById(R.id.profilePic) != null);
        bob.get().findViewById(R.id.profilePic).performClick();
        online(false);
        popup().findViewById(R.id.btnShare).performClick();
        online(true);
        bob.pause().resume();
        waitUntil(() -> scheduleOf(m[2]).share != null);
    }

    /** Bob, driving, shares with Ann, who rides, before he has a payout account; he connects one and comes back. */
    private static void shareWithoutPayoutAccountAndReturn(int[] m) throws Exception {
        // Same date and time, with mode 2 for the rider and mode 1 for the driver, so the two
        // schedules match.
        schedule(m[0], m[1], DAY, "08:00 AM", 2);
        schedule(m[2], m[3], DAY, "08:00 AM", 1);
        signedIn(m[2], "bob@example.com", "US");
        ActivityController<HomeScreenActivity> bob = home(2);
        waitUntil(() -> bob.get().findViewById(R.id.profilePic) != null);
        bob.get().findViewById(R.id.profilePic).performClick();
        popup().findViewById(R.id.btnShare).performClick();
        // Share must stop at the no-account dialog, and the check below confirms nothing is shared
        // yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains(string(R.string.no_account_info_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before checking which
        // activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StripeConnectWebview.class.getName(), shadowOf(bob.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(scheduleOf(m[2]).share);

        // Back from connecting the payout account, the parked request goes out.
        new SharedPreferenceManager(bob.get()).setStringValue("stripeUserId", StubServer.stripe().createAccount());
        // Storing a stripeUserId and then pausing and resuming stands for coming back from the
        // webview. Callers wait for the outcome themselves.
        bob.pause().resume();
    }

    /**
     * One unread email to this customer must show a badge of 1. The bank status set to 2 on the
     * server reaches preferences only on a resume after routesModel has been stored, which is why
     * the test waits before pausing.
     */
    @Test
    public void resumeShowsUnreadBadgeAndReadsPayoutStatusOutsideUs() throws Exception {
        int[] m = annAndBob("91");
        StubServer.call("SendEmail", "{\"FromCustomerId\":" + m[2] + ",\"ToCustomerId\":[" + m[0] + "],\"EmailSubject\":\"Hi\",\"EmailBody\":\"Ride?\"}");
        StubServer.call("InsertAccountDetails", "{\"CustomerId\":" + m[0] + ",\"AccountNumber\":\"12345678\",\"BankName\":\"Bank\",\"IFSCCode\":\"ABCD0123456\",\"AccountHolderName\":\"Ann\"}");
        StubServer.backend().customer(m[0]).bank.status = 2;
        signedIn(m[0], "ann@example.com", "IN");
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        preferences.setBooleanValue("hasSetupBankAccount", true);
        ActivityController<HomeScreenActivity> screen = home(2);
        waitUntil(() -> screen.get().findViewById(R.id.tvUnreadMessageCount).isShown());
        assertEquals("1", textOf(screen.get().findViewById(R.id.tvUnreadMessageCount)).trim());
        // The status is read on a resume with the routes already kept.
        waitUntil(() -> preferences.getStringValue("routesModel") != null);
        screen.pause().resume();
        waitUntil(() -> preferences.getBankAccountStatus() == 2);
    }

    /**
     * Searching from the Castro place to the Market place lists both customers with their
     * overlaps. A destination that no route goes near gives the no-matches toast and starts no
     * screen. With the server down the place lookup fails, the ending address is cleared and the
     * user is asked to pick it again.
     */
    @Test
    public void availableSharingListsMatchingMembersOrSaysNone() throws Exception {
        int[] m = annAndBob("1");
        AvailableSharingActivity search = Robolectric.buildActivity(AvailableSharingActivity.class).setup().get();
        pick(search, R.id.btnStartingAddress, "place-us-castro-street");
        pick(search, R.id.btnEndingAddress, "place-us-market-street");
        shadowOf(search).clickMenuItem(R.id.actionFind);
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(AvailableMatchesActivity.class.getName(), found.getComponent().getClassName());
        AvailableMatchesActivity matches = Robolectric.buildActivity(AvailableMatchesActivity.class, found).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) matches.findViewById(R.id.lvAvailableMatches)).getCount());
        assertTrue(textOf(matches), textOf(matches).contains("Ann Tester\n100% overlap") && textOf(matches).contains("Bob Tester\n64% overlap"));

        pick(search, R.id.btnEndingAddress, "place-in-mg-road");
        shadowOf(search).clickMenuItem(R.id.actionFind);
        waitForToast(string(R.string.no_available_matches));
        assertNull(shadowOf(search).getNextStartedActivity());

        // the place's details cannot be fetched: it is to be picked again
        StubServer.stop();
        pick(search, R.id.btnEndingAddress, "place-us-market-street");
        waitForToast(string(R.string.toast_please_ending_address));
        assertEquals("", textOf(search.findViewById(R.id.btnEndingAddress)).trim());
    }

    private static void pick(Activity screen, int button, String placeId) {
        screen.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // Clearing the started activities keeps the picker intent from being taken for the screen
        // that Find starts later.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("place_id", placeId));
    }
}
