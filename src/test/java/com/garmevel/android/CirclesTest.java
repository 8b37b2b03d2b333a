/*
 * Tests the Circles tab and a confirmed member's profile screen against the stub back end. Each
 * test starts with Ann and Bob, two customers whose routes match fully. Invitations, confirmations
 * and ratings are set up directly with StubServer calls, and then the screen is opened as one of
 * the customers. The circles helper signs a customer in, opens Home on the Circles tab and waits
 * for the expected text, so a test can switch sides by calling it again with the other customer.
 * Some tests turn the network off after an action, which shows that the list changed in place and
 * was not read again.
 */
package com.garmevel.android;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.SharedCustomerProfileActivity;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue H: the Circles tab (invite, accept, confirm, decline) and a confirmed member's profile (call, message, rate). */
public class CirclesTest extends AppTestCase {

    /**
     * Set fresh before each test. circles and call choose the e-mail address and route by
     * comparing ids against these fields.
     */
    private int ann;
    private int bob;
    private int annRoute;
    private int bobRoute;

    /** Ann and Bob drive the same way, so each is a member the other can add. */
    @Before
    public void twoMatchingCustomers() {
        ann = customer("ann@example.com", "Ann", "+1");
        bob = customer("bob@example.com", "Bob", "+1");
        annRoute = route(ann, "Work");
        bobRoute = route(bob, "Office");
    }

    @Test
    public void circlesTabListsMembersOnTheRoute() throws Exception {
        // Bob's row is matched together with the strip header, so it must come right after "Add
        // members" in view order and show its overlap line.
        HomeScreenActivity home = circles(ann, "Bob Tester");
        assertTrue(textOf(home).contains(string(R.string.add_members) + "\nBob Tester\n100% overlap\n"));
        assertEquals(View.GONE, home.findViewById(R.id.tvEmptyView).getVisibility());
        // someone with no route has nobody to add
        int carl = customer("carl@example.com", "Carl", "+1");
        HomeScreenActivity carlHome = circles(carl, null);
        // circles does not wait when given null, so this poll is what waits for Carl's answer to
        // come.
        waitUntil(() -> carlHome.findViewById(R.id.tvEmptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void inviteFromTheMembersStrip() throws Exception {
        HomeScreenActivity home = circles(ann, "Bob Tester");
        // Bob is the only member on offer, so the only invite button on screen is on his row.
        home.findViewById(R.id.btnInvite).performClick();
        waitForToast(string(R.string.meet_in_public_place));
        // After the invite Bob moves under the meet-confirm section with the status "Invite sent".
        waitUntil(() -> textOf(home).contains(string(R.string.meet_confirm) + "\nBob Tester\nInvite sent\n"));
        // A new Home signed in as Bob shows the same invitation from his side.
        circles(bob, "Ann Tester\nReceived Invitation\n");
    }

    @Test
    public void twoInvitesInTurnEachDropTheirOwnMember() throws Exception {
        carlAndDan();
        HomeScreenActivity home = circles(ann, "Dan Tester");
        // The strip is found as the RecyclerView that holds the first invite button.
        RecyclerView strip = (RecyclerView) row(home.findViewById(R.id.btnInvite)).getParent();
        // Each tap must remove only the tapped member. After the first tap Carl is first, and
        // after the second Dan is the only row left.
        strip.getChildAt(0).findViewById(R.id.btnInvite).performClick();
        online(false); // the circle is not read again after each invite
        waitUntil(() -> rowText(strip, 0).startsWith("Carl Tester"));
        // The network is turned back on before the next tap so that the invite request can go out.
        online(true);
        // The row is looked up again by adapter position, because the view that was child 0 may
        // have been rebound or replaced after the removal.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnInvite).performClick();
        online(false);
        waitUntil(() -> strip.getAdapter().getItemCount() == 1 && rowText(strip, 0).startsWith("Dan Tester"));
    }

    @Test
    public void twoInvitationsAcceptedInTurnEachDropTheirOwnRow() throws Exception {
        // Bob invites Ann first, so her list also holds Bob's invitation beside Carl's and Dan's.
        assertEquals(Backend.OK, call("InviteMemberToCircle", bob, ann));
        int[] others = carlAndDan();
        // i takes the values 0 and 2 over {carl, carlRoute, dan, danRoute}, so Carl and then Dan
        // each invite Ann with their own route.
        for (int i = 0; i < 4; i += 2) {
            StubServer.call("InviteMemberToCircle", "{\"CustomerId\":" + others[i] + ",\"SharedCustomerId\":" + ann
                    + ",\"AddressId\":" + others[i + 1] + "}");
        }
        // Dan's invitation is the last one made, so waiting for his row waits for the list to be
        // filled.
        HomeScreenActivity home = circles(ann, "Dan Tester\nReceived Invitation\n");
        RecyclerView list = (RecyclerView) row(home.findViewById(R.id.tvConfirmationStatus)).getParent();
        for (String next : new String[]{"Carl Tester", "Dan Tester"}) {
            // Each pass accepts the row at position 1 and then expects the next name there. The
            // accepted row must be gone and the row below must have moved up.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            popup().findViewById(R.id.btnAccept).performClick();
            online(false); // the circle is not read again after each answer
            waitUntil(() -> rowText(list, 1).startsWith(next));
            online(true);
        }
    }

    @Test
    public void invitedMemberAcceptsAndTheInviterConfirms() throws Exception {
        // The invite has to succeed on the back end before Bob's tab is opened, or his list would
        // have nothing to show.
        assertEquals(Backend.OK, call("InviteMemberToCircle", ann, bob));
        HomeScreenActivity bobHome = circles(bob, "Received Invitation");
        clickRow(bobHome.findViewById(R.id.tvConfirmationStatus));
        popup().findViewById(R.id.btnAccept).performClick();
        // Once Bob accepts, his row for Ann changes to waiting on her.
        waitUntil(() -> textOf(bobHome).contains("Ann Tester\nWaiting for response\n"));

        // On Ann's side the same pair now asks her to confirm.
        HomeScreenActivity annHome = circles(ann, "Bob Tester\nConfirm to Share Ride\n");
        clickRow(annHome.findViewById(R.id.tvConfirmationStatus));
        assertEquals(string(R.string.accepted_by_other_member_message),
                ((TextView) popup().findViewById(R.id.tvMessage)).getText().toString());
        popup().findViewById(R.id.btnAccept).performClick();
        // Confirming moves Bob into the confirmed members strip, which shows first names only.
        waitUntil(() -> textOf(annHome).contains(string(R.string.confirmed_members) + "\nBob\n"));
        circles(bob, string(R.string.confirmed_members) + "\nAnn\n");
    }

    @Test
    public void invitedMemberDeclines() throws Exception {
        call("InviteMemberToCircle", ann, bob);
        HomeScreenActivity bobHome = circles(bob, "Received Invitation");
        clickRow(bobHome.findViewById(R.id.tvConfirmationStatus));
        popup().findViewById(R.id.btnReject).performClick();
        waitUntil(() -> textOf(bobHome).contains("Ann Tester\nDenied\n"));
        circles(ann, "Bob Tester\nDenied by other member\n");
    }

    @Test
    public void confirmedMemberProfileCallsAndMessages() throws Exception {
        confirmed();
        // Bob's vehicle is added on the back end only. The profile screen shows it once its
        // details request is answered.
        StubServer.call("AddVehicleDetails", "{\"CustomerId\":" + bob + ",\"VehicleMake\":\"Honda\","
                + "\"VehicleModel\":\"Civic\",\"RegistrationNumber\":\"7ABC123\",\"IsFourWheeler\":true}");
        HomeScreenActivity home = circles(ann, string(R.string.confirmed_members) + "\nBob\n");
        // The profile screen is built from the intent Home started, so it gets exactly the extras
        // that the strip puts in.
        clickRow(home.findViewById(R.id.ivProfilePic));
        SharedCustomerProfileActivity profile = Robolectric.buildActivity(SharedCustomerProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil(() -> textOf(profile).contains("Honda, Civic"));
        assertTrue(textOf(profile), textOf(profile).contains("Bob Tester\n"));
        assertTrue(textOf(profile).contains("100 Castro St\nMountain View"));
        assertTrue(textOf(profile).contains("In your circle\n40.79 mi (100%)\n"));
        assertTrue(textOf(profile).contains("Vehicle no.: 7ABC123"));

        profile.findViewById(R.id.rlCall).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number to dial is the customer's "+1" country code followed by the phone number
        // saved in customer().
        assertEquals("tel:+14155550100", dial.getDataString());
        profile.findViewById(R.id.rlMessage).performClick();
        // The default of -1 makes the check fail if the message screen gets no id, or gets the id
        // with a different extra type.
        assertEquals(bob, shadowOf(profile).getNextStartedActivity().getIntExtra("sharedCustomerId", -1));
    }

    @Test
    public void rateAConfirmedMember() throws Exception {
        confirmed();
        int carl = customer("carl@example.com", "Carl", "+1");
        // Carl's rating of 5 is already there, so the average starts at 5 with one rater.
        StubServer.call("SetRating", "{\"CustomerToBeRated\":" + bob + ",\"RatedByCustomer\":" + carl + ",\"OverallRating\":5}");
        SharedCustomerProfileActivity profile = profile();
        RatingBar average = profile.findViewById(R.id.ratingsBar);
        assertEquals(5f, average.getRating(), 0.01);
        rate(profile, 2);
        // The bar updates at once from the new rating: (5 + 2) / 2 = 3.5. The back end is polled
        // next because its save may still be in flight.
        assertEquals(3.5f, average.getRating(), 0.01);
        // Float.valueOf(2f).equals(...) compares with the stored Float and gives false, not an
        // unboxing error, while no rating has been saved yet.
        waitUntil(() -> Float.valueOf(2f).equals(StubServer.backend().customer(bob).ratings.get(ann)));
    }

    @Test
    public void ratingAgainReplacesMyRatingInTheAverage() throws Exception {
        confirmed();
        int carl = customer("carl@example.com", "Carl", "+1");
        StubServer.call("SetRating", "{\"CustomerToBeRated\":" + bob + ",\"RatedByCustomer\":" + carl + ",\"OverallRating\":5}");
        // Ann has already rated Bob 2 on the back end before the screen opens.
        StubServer.call("SetRating", "{\"CustomerToBeRated\":" + bob + ",\"RatedByCustomer\":" + ann + ",\"OverallRating\":2}");
        SharedCustomerProfileActivity profile = profile();
        rate(profile, 4);
        // Ann's 2 is replaced, not added: (5 + 4) / 2 = 4.5, not (5 + 2 + 4) / 3.
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ratingsBar)).getRating(), 0.01);
        waitUntil(() -> Float.valueOf(4f).equals(StubServer.backend().customer(bob).ratings.get(ann)));
        JsonObject rating = StubServer.call("GetConfirmedCustomerDetails", "{\"CustomerId\":" + ann
                + ",\"SharedCustomerId\":" + bob + "}").getAsJsonObject().getAsJsonObject("OverallRating");
        // NumberOfUsers staying at 2 shows that the back end replaced Ann's rating as well.
        assertEquals("{\"AlreadyRatedByMe\":true,\"AverageRating\":4.5,\"NumberOfUsers\":2,\"RatingGivenByMe\":4.0}",
                rating.toString());
    }

    @Test
    public void ratingMustBeGivenAndBetweenOneAndFive() throws Exception {
        confirmed();
        // Zero stars means no rating was given, so Done must be refused.
        rate(profile(), 0);
        waitForToast(string(R.string.toast_please_provide_rating));
        assertTrue(StubServer.backend().customer(bob).ratings.isEmpty());
    }

    @Test
    public void withoutAPhoneNumberNeitherCallNorMessage() throws Exception {
        confirmed();
        // Bob's phone is cleared directly in the stub's model, after he was confirmed.
        StubServer.backend().customer(bob).phone = "";
        SharedCustomerProfileActivity profile = profile();
        profile.findViewById(R.id.rlCall).performClick();
        waitForToast(string(R.string.invalid_phone_number));
        profile.findViewById(R.id.rlMessage).performClick();
        // Neither the message screen nor any other activity was started.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Opens the Circles tab of Home as that customer, and waits until it shows the text (or has answered). */
    private HomeScreenActivity circles(int id, String shown) throws Exception {
        // The e-mail is chosen by id, and any id other than Ann's or Bob's is taken as Carl's. So
        // only those three customers can be used here.
        signIn(id, id == ann ? "ann@example.com" : id == bob ? "bob@example.com" : "carl@example.com", "US", "+1");
        // The route flag is set for every customer before Home is built.
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setBooleanValue("hasRoute", true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Tab 1 of Home is the Circles tab.
        home.changeTab(1);
        if (shown != null) {
            waitUntil(() -> textOf(home).contains(shown));
        }
        return home;
    }

    /** Ann's profile screen of Bob, as the confirmed members strip opens it. */
    private SharedCustomerProfileActivity profile() throws Exception {
        signIn(ann, "ann@example.com", "US", "+1");
        // Ids are put as long extras. An int put under the same key would be a different extra
        // type and would not be read back as a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedCustomerProfileActivity.class)
                .putExtra("sharedCustomerId", (long) bob).putExtra("customerAddressId", (long) annRoute)
                .putExtra("sharedCustomerAddressId", (long) bobRoute).putExtra("userName", "Bob Tester");
        SharedCustomerProfileActivity profile = Robolectric.buildActivity(SharedCustomerProfileActivity.class, intent)
                .setup().get();
        // The membership line appears only after the profile has loaded, so the caller gets a
        // filled screen.
        waitUntil(() -> textOf(profile).contains("In your circle"));
        return profile;
    }

    /** Taps the rating bar, picks the stars in the popup and taps Done. */
    private static void rate(SharedCustomerProfileActivity profile, float stars) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (5, 5), inside the bar, stands for the tap. Down time and event
        // time are the same instant.
        profile.findViewById(R.id.ratingsBar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        ((RatingBar) popup().findViewById(R.id.ratingsBar)).setRating(stars);
        popup().findViewById(R.id.btnDone).performClick();
    }

    private static View popup() {
        // The popup is read again on every call, so it always returns the newest popup window
        // shown in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the list row that holds the view. */
    private static void clickRow(View view) {
        row(view).performClick();
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        // Climbs from the view to the direct child of the nearest RecyclerView, which is the row
        // itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Carl and Dan, two more members on Ann's way: {carl, carlRoute, dan, danRoute}. */
    private static int[] carlAndDan() {
        int carl = customer("carl@example.com", "Carl", "+1");
        int dan = customer("dan@example.com", "Dan", "+1");
        // The routes are made here in array order, so Carl's route is saved before Dan exists.
        return new int[]{carl, route(carl, "Job"), dan, route(dan, "Gym")};
    }

    private void confirmed() {
        // Ann invites, Bob confirms, then Ann confirms: the same order as the screens in
        // invitedMemberAcceptsAndTheInviterConfirms.
        call("InviteMemberToCircle", ann, bob);
        call("ConfirmMemberToCircle", bob, ann);
        call("ConfirmMemberToCircle", ann, bob);
    }

    private int call(String operation, int me, int other) {
        // The AddressId is Ann's route when me is Ann. Every other caller gets Bob's route.
        return code(StubServer.call(operation, "{\"CustomerId\":" + me + ",\"SharedCustomerId\":" + other
                + ",\"AddressId\":" + (me == ann ? annRoute : bobRoute) + "}"));
    }

    private static int code(JsonElement answer) {
        // The answer's ErrorCode is what tests compare against Backend.OK.
        return answer.getAsJsonObject().get("ErrorCode").getAsInt();
    }
}
