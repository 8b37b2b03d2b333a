/*
 * Tests Home's dashboard, its upcoming-rides cards and list, the start-ride screen with both ways
 * to pay, and first-use notification setup, all against the stub back end. Rides are set up on the
 * back end with helpers statically imported from RidesTest, with Bob driving and Ann riding.
 * sharedRide, startRide and dashboard are static so that other test classes can use them too. A
 * test signs one customer in, builds Home, waits for the dashboard list and follows each started
 * intent by building the next activity from it. TODAY, TOMORROW and NOW come from the JVM clock,
 * which AppTestCase copies into the framework clock, so the app treats them as its own today.
 */
package com.garmevel.android;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TabHost;

import com.garmevel.android.activities.CustomerMessageActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.SharedCustomerProfileActivity;
import com.garmevel.android.activities.UpcomingRidesActivity;
import com.garmevel.android.activities.UpcomingRidesStartActivity;
import com.garmevel.android.adapters.HomeRecyclerViewAdapter;
import com.garmevel.android.models.MilesInfoModel;
import com.garmevel.android.utilities.SharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubserver.Backend;
import stubserver.StubServer;

import static com.garmevel.android.RidesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Set once when the class loads, and shared by every test in the class.
     */
    static final LocalDate TODAY = LocalDate.now(), TOMORROW = TODAY.plusDays(1);
    /**
     * Formatted like the rides' "08:15 AM" times, in the US locale so AM and PM stay in English. A
     * ride at NOW today is due at once.
     */
    static final String NOW = LocalTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));

    /** Bob drives Ann on that day; returns {ann, annRoute, bob, bobRoute}. */
    static int[] sharedRide(String countryCode, LocalDate day, String time) {
        // m is {ann, annRoute, bob, bobRoute}. Bob's schedule is made first and Ann's share then
        // points at it.
        int[] m = annAndBob(countryCode);
        schedule(m[2], m[3], day, time, 1);
        share(m[0], m[1], m[2], m[3], day);
        return m;
    }

    static int startRide(Backend.Schedule leg, String payment) {
        // The payment text is pasted into the JSON as it is, so it must be empty or start with a
        // comma.
        return StubServer.call("StartRide", "{\"CustomerScheduleId\":" + leg.id + ",\"SharedCustomerScheduleId\":" + leg.partner().id
                + payment + "}").getAsJsonObject().get("ErrorCode").getAsInt();
    }

    static RecyclerView dashboard(HomeScreenActivity home) throws Exception {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Waits until the adapter is set and at least one row is laid out, so callers can read the
        // rows by child index.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The first card of the upcoming-rides strip. */
    static void tapFirstRide(RecyclerView dashboard) {
        ((RecyclerView) dashboard.getChildAt(0).findViewById(R.id.recyclerView)).getChildAt(0).performClick();
    }

    @Test
    public void homeShowsUpcomingRidesMilesSavingsAndMembersToInvite() throws Exception {
        int[] m = sharedRide("1", TODAY.minusDays(1), "08:15 AM");
        // An empty payment text starts yesterday's ride, and the shared-miles line below counts
        // that ride.
        assertEquals(Backend.OK, startRide(scheduleOf(m[0]), ""));   // paid with Ann's miles
        schedule(m[2], m[3], TOMORROW, "08:15 AM", 1);
        share(m[0], m[1], m[2], m[3], TOMORROW);
        // Carl's route is the same as Ann's, so he is offered as a member with 100% overlap.
        route(customer("carl@example.com", "Carl", "1"), "Job");   // Ann's own way
        signedIn(m[0], "ann@example.com", "US");
        HomeScreenActivity home = home(0).get();
        RecyclerView list = dashboard(home);
        String shown = textOf(home);
        assertTrue(shown, shown.contains("Bob Tester\n" + TOMORROW.format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US))
                + " 08:15 AM\nDriver, Distance : 26.05 miles\nOutbound, Work\n- $13.03"));
        assertTrue(shown, shown.contains("1\nMiles shared\n26.05\nEarned\n$0.00\nSpent\n$13.03\nSavings\n$2.08"));
        // Scrolling to position 3 lays out the members row, which is not bound until it is on
        // screen. idle then runs the layout.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(list).contains("Bob Tester\n64%") && textOf(list).contains("Carl Tester\n100%"));
        // The miles figures are also saved in preferences under milesInfoModel.
        assertEquals(23.95, new SharedPreferenceManager(home).getObject("milesInfoModel", MilesInfoModel.class).getAvailableMiles(), 0.001);
    }

    @Test
    public void membersToInviteAreInvitedFromHome() throws Exception {
        int[] m = annAndBob("1");
        signedIn(m[0], "ann@example.com", "US");
        HomeScreenActivity home = home(0).get();
        // Tapping the dashboard's second laid-out row opens the popup for Bob, the one member on
        // offer.
        dashboard(home).getChildAt(1).performClick();
        assertTrue(textOf(popup()).contains("Bob Tester\n\nRoute: Work\n26.05 mi overlap (64%)"));
        popup().findViewById(R.id.btnInvite).performClick();
        waitForToast(string(R.string.meet_in_public_place));
        // After inviting, Home switches to tab 1, the Circles tab.
        assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        Backend.Circle circle = StubServer.backend().circles.get(0);
        // The back end holds exactly one circle, from Ann to Bob, in the invited state.
        assertTrue(circle.inviter == m[0] && circle.invitee == m[2] && circle.state == Backend.Circle.INVITED);
    }

    @Test
    public void upcomingRideIsCancelledFromItsHomeCard() throws Exception {
        int[] m = sharedRide("1", TOMORROW, "08:15 AM");
        signedIn(m[0], "ann@example.com", "US");
        RecyclerView list = dashboard(home(0).get());
        tapFirstRide(list);
        assertTrue(textOf(popup()).contains("Bob Tester\n" + string(R.string.you_are_riding)));
        popup().findViewById(R.id.btnCancelRide).performClick();
        // The dashboard is loaded again, without the ride.
        waitUntil(() -> list.getAdapter().getItemViewType(0) == HomeRecyclerViewAdapter.TYPE_MILES_SAVING);
        // Both schedules go back to status 1. In cancelRefusedOnceTheRideStartedKeepsTheRow a
        // shared ride that was not cancelled stays at 2.
        assertEquals(1, scheduleOf(m[0]).status());
        assertEquals(1, scheduleOf(m[2]).status());
    }

    @Test
    public void upcomingRidesListOpensTheMemberAndCancels() throws Exception {
        int[] m = sharedRide("1", TOMORROW, "08:15 AM");
        LocalDate next = TOMORROW.plusDays(1);   // both ways on the day after
        schedule(m[2], m[3], next, "08:15 AM", 1);
        share(m[0], m[1], m[2], m[3], next);
        // The evening ride is made with an extra 1 in both calls. The list later shows it as the
        // Inbound row.
        schedule(m[2], m[3], next, "05:30 PM", 1, 1);
        share(m[0], m[1], m[2], m[3], next, 1);
        signedIn(m[0], "ann@example.com", "US");
        HomeScreenActivity home = home(0).get();
        dashboard(home);
        // Tab 4 is the More list. Its item at position 2 opens the upcoming-rides screen.
        home.changeTab(4);
        waitUntil(() -> home.findViewById(R.id.lvMore) != null);
        shadowOf((ListView) home.findViewById(R.id.lvMore)).performItemClick(2);
        UpcomingRidesActivity rides = Robolectric.buildActivity(UpcomingRidesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(textOf(rides), textOf(rides).contains(TOMORROW.format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US))
                + "\nBob Tester\n- $13.03\nLeaving at 08:15 AM"));
        rides.findViewById(R.id.rlHolder).performClick();
        Intent profile = shadowOf(rides).getNextStartedActivity();
        assertEquals(SharedCustomerProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile gets Bob's id as a long extra.
        assertEquals(m[2], profile.getLongExtra("sharedCustomerId", 0));
        rides.findViewById(R.id.llCancel).performClick();
        // Ann's share is removed on the back end, and Bob's own schedule stays with status 1.
        waitUntil(() -> scheduleOf(m[0]).share == null);
        assertEquals(1, scheduleOf(m[2]).status());

        // Then the next day's outbound ride, now a row higher: its own row goes, the inbound one moves up.
        RecyclerView list = rides.findViewById(R.id.recyclerView);
        // With tomorrow's row gone, position 2 holds the outbound ride of the day after.
        waitUntil(() -> rowText(list, 2).contains("Outbound, Work"));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llCancel).performClick();
        // Cancelling it moves the inbound ride of that day up into position 2.
        waitUntil(() -> rowText(list, 2).contains("Inbound, Work"));
    }

    @Test
    public void cancelRefusedOnceTheRideStartedKeepsTheRow() throws Exception {
        int[] m = sharedRide("1", TOMORROW, "08:15 AM");
        signedIn(m[0], "ann@example.com", "US");
        dashboard(home(0).get());
        // Bob's ride is marked as started directly on the back end, after Home has loaded.
        scheduleOf(m[2]).started = true;
        UpcomingRidesActivity rides = Robolectric.buildActivity(UpcomingRidesActivity.class).setup().get();
        rides.findViewById(R.id.llCancel).performClick();
        waitForToast(string(R.string.error_msg));
        // The refusal keeps both rows in the list, and Ann's share keeps status 2.
        assertEquals(2, ((RecyclerView) rides.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(2, scheduleOf(m[0]).status());
    }

    /** Ann's start screen for her ride with Bob today, opened from Home, once it shows her default card (a UnionPay card). */
    private static ActivityController<UpcomingRidesStartActivity> startScreen(int[] m) throws Exception {
        signedIn(m[0], "ann@example.com", "US");
        // The card is added to Ann's customer in the stub Stripe, so it is the card the start
        // screen loads.
        StubServer.stripe().addCard(StubServer.backend().customer(m[0]).stripeCustomerId, "6200000000000005");
        HomeScreenActivity home = home(0).get();
        // A ride due now makes Home open the start screen by itself; that intent has to be cleared
        // before the tap.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(home).clearNextStartedActivities();   // the start screen that Home opened by itself
        RecyclerView list = dashboard(home);
        tapFirstRide(list);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<UpcomingRidesStartActivity> start = Robolectric.buildActivity(UpcomingRidesStartActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The card shows with only its last four digits, and waiting for it means the payment
        // methods have loaded.
        waitUntil(() -> textOf(start.get()).contains("**** **** **** 0005"));
        return start;
    }

    @Test
    public void riderPaysWithTheDefaultCardOnceStripeCharges() throws Exception {
        int[] m = sharedRide("1", TODAY, NOW);
        UpcomingRidesStartActivity start = startScreen(m).get();
        assertTrue(textOf(start).contains("Pay $13.03") && textOf(start).contains("Driver: Bob Tester"));
        // The stub Stripe is not paying yet, so the first charge fails and the ride must not
        // start.
        start.findViewById(R.id.tvStart).performClick();
        waitForToast("Failed to charge the selected payment method. Please change the Payment method or try again later");
        assertFalse(scheduleOf(m[0]).started);

        StubServer.stripe().setPaying(true);
        start.findViewById(R.id.tvStart).performClick();
        waitForToast(string(R.string.payment_processed_success_msg, "$", "13.03"));
        // 1303 cents is the $13.03 that the screen asked to pay.
        assertEquals(1303, StubServer.stripe().charges().get(0).amountCents);
        waitUntil(start::isFinishing);   // no ride left to start
    }

    @Test
    public void riderWhoLeavesBeforeTheAnswerStillStartsTheRide() throws Exception {
        int[] m = sharedRide("1", TODAY, NOW);
        StubServer.stripe().setPaying(true);
        ActivityController<UpcomingRidesStartActivity> start = startScreen(m);
        // The screen is destroyed right after the tap, before the answer comes.
        start.get().findViewById(R.id.tvStart).performClick();
        start.pause().stop().destroy();
        // Running the looper until the queue is empty lets the start request finish with no screen
        // left.
        finishRequests();
        assertTrue(scheduleOf(m[0]).started);
    }

    @Test
    public void riderPaysThroughRazorpayOutsideUs() throws Exception {
        // Country code 91 and country IN make the start screen use Razorpay checkout.
        int[] m = sharedRide("91", TODAY, NOW);
        signedIn(m[0], "ann@example.com", "IN");
        HomeScreenActivity home = home(0).get();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        UpcomingRidesStartActivity start = Robolectric.buildActivity(UpcomingRidesStartActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.tvStart).performClick();
        waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        // Checkout asks for 13.03 in paise.
        JSONObject options = new JSONObject(shadowOf(start).getNextStartedActivity().getStringExtra("OPTIONS"));
        assertEquals(1303, options.getInt("amount"));
        assertEquals("ann@example.com", options.getJSONObject("prefill").getString("email"));
        // The checkout callbacks are called directly, as the checkout would call them.
        start.onPaymentError(0, "Payment cancelled by user");
        // The error toast is shown at once, with no request to wait for.
        assertEquals(string(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(scheduleOf(m[0]).started);
        start.onPaymentSuccess("pay_123");
        waitForToast(string(R.string.payment_processed_success_msg, "$", "13.03"));
        // The payment id from checkout is saved on Ann's share.
        assertEquals("pay_123", scheduleOf(m[0]).share.payment);
        waitUntil(start::isFinishing);
    }

    @Test
    public void driverConfirmsWhenLeavingOnceTheRiderStarted() throws Exception {
        int[] m = sharedRide("1", TODAY, NOW);
        // Ann has already started the ride, so Bob's screen treats him as the driver who only has
        // to leave.
        assertEquals(Backend.OK, startRide(scheduleOf(m[0]), ""));
        signedIn(m[2], "bob@example.com", "US");
        HomeScreenActivity home = home(0).get();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<UpcomingRidesStartActivity> start = Robolectric.buildActivity(UpcomingRidesStartActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(textOf(start.get()).contains("You can earn $10.42\nRider: Ann Tester"));
        // A dialer that handles ACTION_DIAL for tel: numbers is registered in the shadow package
        // manager, so the dial intent resolves to an activity.
        ComponentName dialer = new ComponentName("dialer", "Dialer");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(start.get().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(start.get().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        start.get().findViewById(R.id.llCall).performClick();
        // Unlike the profile's number, this one has no "+" before the country code.
        assertEquals("tel:14155550100", shadowOf(start.get()).getNextStartedActivity().getDataString());
        start.get().findViewById(R.id.llMessage).performClick();
        Intent message = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(CustomerMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(m[0], message.getIntExtra("sharedCustomerId", 0));
        // Opening the screen and using call or message does not start Bob's ride.
        assertFalse(scheduleOf(m[2]).started);
        // Leaving the screen (pause, then stop) is what starts Bob's side, through a request that
        // the poll waits for.
        start.pause().stop();
        waitUntil(() -> scheduleOf(m[2]).started);
    }

    @Test
    public void firstUseRegistersThePushTokenAndOffersNotificationSettings() throws Exception {
        int ann = customer("ann@example.com", "Ann", "1");
        signedIn(ann, "ann@example.com", "US");
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // The token and the unshown prompt flag are written before Home is built, so its first
        // start sees them.
        preferences.setStringValue("pushNotificationToken", "token-1");
        preferences.setBooleanValue("hasShownNotificationPopUp", false);
        HomeScreenActivity home = home(0).get();
        // the dashboard's progress dialog may come after the prompt: look for the prompt among all dialogs
        waitUntil(() -> notificationPrompt() != null);
        AlertDialog prompt = notificationPrompt();
        // The positive button opens the system's notification settings for the app.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        // The sent flag is set once the token request succeeds, and then the back end holds the
        // token.
        waitUntil(preferences::hasSentPushNotificationToken);
        assertTrue(StubServer.backend().customer(ann).pushTokens.contains("token-1"));
    }

    /** A rotated screen is destroyed without finishing; a routes answer that comes after that prompts on no screen. */
    @Test
    public void homeDestroyedBeforeItsRoutesCameShowsNoPrompt() throws Exception {
        signedIn(customer("ann@example.com", "Ann", "1"), "ann@example.com", "US");
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setBooleanValue("hasShownNotificationPopUp", false);
        // The whole lifecycle runs without idling the looper, so the routes answer can only come
        // after destroy.
        Robolectric.buildActivity(HomeScreenActivity.class).create().start().resume().pause().stop().destroy();
        finishRequests();
        assertNull(notificationPrompt());
    }

    private static AlertDialog notificationPrompt() {
        // Every dialog shown so far is checked, not only the latest one, and only those still
        // showing count.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && textOf(dialog.getWindow().getDecorView()).contains(string(R.string.enable_notification_message))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
