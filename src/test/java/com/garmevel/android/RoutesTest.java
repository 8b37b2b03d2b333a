/*
 * Drives the home, add-route and route-list screens under Robolectric against a stub back end,
 * then checks what the stub stored and which toasts, preferences and next screens follow. Each
 * test signs a customer in and builds screens with Robolectric. pick clicks an address button,
 * runs the place picker on the intent that click started, hands the picker's result back to the
 * screen, then drains the place-details AsyncTask and the main looper. addRoute chains two picks
 * and a save, then waits for the screen to finish. routes() reads the stub's route map and skips
 * rows flagged deleted, so assertions see only live routes.
 */
package com.garmevel.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garmevel.android.activities.AddNewRouteActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.RouteListActivity;
import com.garmevel.android.fragments.FragmentRouteName;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.android.gms.location.places.ui.PlacePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoutesTest extends AppTestCase {

    /** Taps the address button, picks the named place in the picker and waits for its address parts. */
    static void pick(Activity screen, int button, String place) throws Exception {
        // The click must start the picker; the intent it started is used both to build the picker
        // and as the request key when the result is handed back.
        screen.findViewById(button).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, request).setup().get();
        // The picker's list is the first child of its content view. The loop clicks every row
        // whose item equals the name, so a name not in the list clicks nothing and the screen gets
        // no picked place.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (place.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Passing the original request with the picker's result code and intent makes the screen
        // handle it as the answer to that request.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the place-details lookup is an AsyncTask: once a later task has run, its answer is posted
        CountDownLatch lookedUp = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown);
        // await blocks the test thread until every task queued before the countDown has finished
        // its background work.
        lookedUp.await();
        // Without this idle the finished task's posted result would not run, and the screen would
        // still lack the address parts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddNewRouteActivity addRouteScreen(String name) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the name is typed.
        AddNewRouteActivity screen = Robolectric.buildActivity(AddNewRouteActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etRouteName)).setText(name);
        return screen;
    }

    /** Adds a route through the add-route screen; returns the screen the app opens next. */
    private static Intent addRoute(String name, String start, String destination) throws Exception {
        return addRoute(addRouteScreen(name), start, destination);
    }

    private static Intent addRoute(AddNewRouteActivity screen, String start, String destination) throws Exception {
        pick(screen, R.id.btnStartingAddress, start);
        pick(screen, R.id.btnEndingAddress, destination);
        // tvRight is the save action; saving is refused or sent to the back end, and on success
        // the screen starts the next screen and finishes.
        screen.findViewById(R.id.tvRight).performClick();
        waitUntil(() -> screen.isFinishing());
        // Returns the intent the screen started after saving, or null if it started none.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static List<Backend.Route> routes() {
        List<Backend.Route> routes = new ArrayList<>();
        // Deleted routes stay in the stub's map with a flag, so they are filtered out here; tests
        // that index get(0) have at most one live route at that point.
        for (Backend.Route route : StubServer.backend().routes.values()) {
            if (!route.deleted) {
                routes.add(route);
            }
        }
        return routes;
    }

    private static String parts(Backend.Place p) {
        return String.join("|", p.line1, p.line2, p.city, p.state, p.country, p.zip);
    }

    @Test
    public void homeBannerLeadsToAddingARouteFromPickedPlaces() throws Exception {
        signIn(customer("ann@example.com", "Ann", "+1"), "ann@example.com", "US", "+1");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // A new customer has no route, so Home shows the no-route page.
        assertTrue(home.findViewById(R.id.llNoRouteViewHolder).isShown());
        // the page lies over the tab content only, so the tab bar stays reachable
        assertSame(home.findViewById(R.id.realTabContent).getParent(), home.findViewById(R.id.llNoRouteViewHolder).getParent());
        // More needs no route: its list shows; back on Home the page covers it again
        home.changeTab(4);
        // The More tab's list is created after the tab change, so the test waits until the view
        // exists.
        waitUntil(() -> home.findViewById(R.id.lvMore) != null);
        assertFalse(home.findViewById(R.id.llNoRouteViewHolder).isShown());
        assertTrue(home.findViewById(R.id.lvMore).isShown());
        home.changeTab(0);
        // Idling runs the work posted by the tab change before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.llNoRouteViewHolder).isShown());
        home.findViewById(R.id.tvAddRoute).performClick();
        assertEquals(AddNewRouteActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the place picker covers the screen, which stops it until the pick comes back
        ActivityController<AddNewRouteActivity> adding = Robolectric.buildActivity(AddNewRouteActivity.class).setup();
        ((EditText) adding.get().findViewById(R.id.etRouteName)).setText("Work");
        // Pausing, stopping, restarting and resuming mimic the picker covering the screen; the
        // typed name must survive, since the save below uses it.
        adding.pause().stop().restart().resume();
        Intent next = addRoute(adding.get(), "Castro Street", "Market Street");
        assertEquals(string(R.string.route_added_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The app reopens Home on tab 1 after a route is added.
        assertEquals(1, next.getIntExtra("selectedTab", 0));
        Backend.Route route = routes().get(0);
        assertEquals("Work", route.nickName);
        // The start's latitude comes from the picked place's details, not from anything typed.
        assertEquals(37.3937, route.start.lat, 1e-6);
        assertEquals("1, Market St|San Francisco|San Francisco County|CA|US|94105", parts(route.dest));
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getBooleanValue("hasRoute"));
        // The new route becomes the selected address, keyed by the id the back end assigned.
        assertEquals(route.id, preferences.getLongValue("selectedAddressId"));
    }

    @Test
    public void savingChecksTheNameAndBothPlaces() throws Exception {
        signIn(customer("ann@example.com", "Ann", "+1"), "ann@example.com", "US", "+1");
        AddNewRouteActivity screen = addRouteScreen("");
        screen.findViewById(R.id.tvRight).performClick();
        // Each click stops at the first failing check, in the order name, starting place, ending
        // place.
        assertEquals(string(R.string.toast_please_name_your_route), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etRouteName)).setText("Work");
        screen.findViewById(R.id.tvRight).performClick();
        assertEquals(string(R.string.toast_please_starting_address), ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.btnStartingAddress, "Castro Street");
        screen.findViewById(R.id.tvRight).performClick();
        assertEquals(string(R.string.toast_please_ending_address), ShadowToast.getTextOfLatestToast());
        // No refused attempt reaches the back end.
        assertTrue(routes().isEmpty());
    }

    @Test
    public void aNameAlreadyUsedIsRefused() throws Exception {
        int id = customer("ann@example.com", "Ann", "+1");
        signIn(id, "ann@example.com", "US", "+1");
        // saved elsewhere: the app has not cached it, the back end answers 1025
        StubServer.call("saveAddressForCustomer", "{\"CustomerId\":" + id + ",\"CommuteNickName\":\"Gym\","
                + "\"StartingAddress\":{},\"DestinationAddress\":{}}");
        // "gym" differs from the stored "Gym" only in case and is still refused, so name
        // comparison ignores case.
        AddNewRouteActivity screen = addRouteScreen("gym");
        pick(screen, R.id.btnStartingAddress, "Castro Street");
        pick(screen, R.id.btnEndingAddress, "Market Street");
        screen.findViewById(R.id.tvRight).performClick();
        // This refusal comes from the back end's answer, so the toast is awaited instead of read
        // at once.
        waitForToast(string(R.string.duplicate_route_name));
        // The refused save added nothing; only the route saved straight on the stub exists.
        assertEquals(1, routes().size());

        addRoute("Work", "Castro Street", "Market Street");
        // Resetting makes sure the next toast read comes from the click below.
        ShadowToast.reset();
        // now cached: refused before anything is sent
        addRouteScreen("WORK").findViewById(R.id.tvRight).performClick();
        assertEquals(string(R.string.duplicate_route_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placesOutsideTheUsersCountryAreRefusedButUsTerritoriesCount() throws Exception {
        signIn(customer("ann@example.com", "Ann", "+1"), "ann@example.com", "US", "+1");
        AddNewRouteActivity screen = addRouteScreen("Trip");
        // MG Road is outside the user's US country, so the pick is refused and the button text
        // cleared.
        pick(screen, R.id.btnStartingAddress, "MG Road");
        assertEquals(string(R.string.invalid_route), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((Button) screen.findViewById(R.id.btnStartingAddress)).getText().toString());

        // Old San Juan has country "PR", yet it is accepted for a US user.
        pick(screen, R.id.btnStartingAddress, "Old San Juan");
        pick(screen, R.id.btnEndingAddress, "Castro Street");
        screen.findViewById(R.id.tvRight).performClick();
        waitUntil(() -> screen.isFinishing());
        // no street parts: the locality moves up to line 1
        assertEquals("San Juan||||PR|00901", parts(routes().get(0).start));
    }

    @Test
    public void placeDetailsAreSplitIntoAddressParts() throws Exception {
        signIn(customer("ravi@example.com", "Ravi", "+91"), "ravi@example.com", "IN", "+91");
        AddNewRouteActivity screen = addRouteScreen("Office");
        // each place is picked twice: only the last pick's parts are saved
        pick(screen, R.id.btnStartingAddress, "MG Road");
        pick(screen, R.id.btnEndingAddress, "ITPL");
        addRoute(screen, "ITPL", "MG Road");
        Backend.Route route = routes().get(0);
        // premise, street number and route make line 1; sublocality and locality line 2;
        // district the city, region the state
        assertEquals("ITPL, ITPL Main Rd|Whitefield, Bengaluru|Bangalore Urban|KA|IN|560066", parts(route.start));
        assertEquals("MG Road|Shanthala Nagar, Bengaluru|Bangalore Urban|KA|IN|560001", parts(route.dest));
    }

    @Test
    public void theRouteNameDialogKeepsItsTextWhenRecreated() throws Exception {
        ActivityController<AddNewRouteActivity> screen = Robolectric.buildActivity(AddNewRouteActivity.class).setup();
        FragmentRouteName dialog = new FragmentRouteName();
        dialog.setText("Work");
        dialog.show(screen.get().getSupportFragmentManager(), "routeName");
        // Idling commits the fragment transaction, so the dialog is attached before recreation.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity; the fragment manager restores the dialog
        // under its tag, and its text must come back.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentRouteName shown = (FragmentRouteName) screen.get().getSupportFragmentManager().findFragmentByTag("routeName");
        assertEquals("Work", ((EditText) shown.getDialog().findViewById(R.id.etRouteName)).getText().toString());
    }

    @Test
    public void routeListShowsMyRoutesAndDeletesOne() throws Exception {
        signIn(customer("ann@example.com", "Ann", "+1"), "ann@example.com", "US", "+1");
        addRoute("Work", "Castro Street", "Market Street");
        addRoute("Gym", "University Avenue", "First Street");
        RouteListActivity screen = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Rows appear only after the routes are fetched, so the test waits for both.
        waitUntil(() -> list.getChildCount() == 2);
        // Each row shows the name, then start and destination as comma-joined parts without the
        // country: the stored "1, Market St|San Francisco|San Francisco County|CA|US|94105" shows
        // as "1, Market St, San Francisco, San Francisco County, CA, 94105".
        assertEquals("Work\n100, Castro St, Mountain View, Santa Clara County, CA, 94041\n"
                + "1, Market St, San Francisco, San Francisco County, CA, 94105\n", textOf(list.getChildAt(0)));
        assertTrue(textOf(list.getChildAt(1)).startsWith("Gym\n200, University Ave, Palo Alto, "));

        // The delete icon only opens a confirmation dialog; the positive button performs the
        // delete.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains(string(R.string.route_delete_dialog_message)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(textOf(list.getChildAt(0)).startsWith("Gym\n"));
        assertEquals("Gym", routes().get(0).nickName);
        // The back end flags the route deleted, and only Gym stays live.
        assertEquals(1, routes().size());
    }

    @Test
    public void anEmptyRouteListGoesOnToAddingOne() throws Exception {
        signIn(customer("ann@example.com", "Ann", "+1"), "ann@example.com", "US", "+1");
        RouteListActivity screen = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // With no routes, the list screen finishes itself and opens add-route with fromScreen 1.
        waitUntil(() -> screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddNewRouteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromScreen", 0));
    }
}
