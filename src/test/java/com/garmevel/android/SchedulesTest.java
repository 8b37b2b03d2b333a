/*
 * Exercises Home's My Schedule tab and the create-schedule screen under Robolectric against a stub
 * back end, plus DateUtil's date and time helpers. Before each test a US customer is signed in and
 * a "Work" route is saved straight on the stub, while the app is only told, through hasRoute, that
 * a route exists. Helpers seed schedules through the stub's SaveScheduleData call and open Home on
 * tab 3, waiting until rows or the empty view show. They open the create screen from the toolbar,
 * answer time pickers and route popups, and read back every stored schedule as one "date type mode
 * time" string.
 */
package com.garmevel.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmevel.android.activities.AddAccountInfoActivity;
import com.garmevel.android.activities.CreateScheduleActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.StripeConnectWebview;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1200dp-tall screen gives the RecyclerView room to lay out every row, since the tests count and
 * index its laid-out children.
 */
@Config(qualifiers = "h1200dp")
public class SchedulesTest extends AppTestCase {

    /**
     * Today's date in DateUtil's own format, read once when the class loads; one test checks it
     * against getDateString for the calendar's today.
     */
    private static final String TODAY = DateUtil.getCurrentDate();

    /**
     * Back-end customer id from the setup; the schedule helpers send it as CustomerId.
     */
    private int id;
    /**
     * AddressId of the "Work" route the setup saves.
     */
    private int work;
    private final SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());

    /** A signed-in US customer with a route of about an hour on the back end; the app knows only that it has one. */
    @Before
    public void customerWithARoute() {
        id = customer("ann@example.com", "Ann", "+1");
        signIn(id, "ann@example.com", "US", "+1");
        work = route("Work");
        preferences.setBooleanValue("hasRoute", true);
    }

    private int route(String name) {
        // The fragment ends at "Latitude": so each use appends a latitude and closing brace; start
        // 37.3 and destination 37.6474 share city, country and longitude.
        String place = "{\"City\":\"Santa Clara\",\"Country\":\"US\",\"Longitude\":-122.0,\"Latitude\":";
        // The stub's answer carries the new route's AddressId, which is returned for seeding
        // schedules.
        return StubServer.call("saveAddressForCustomer", "{\"CustomerId\":" + id + ",\"CommuteNickName\":\"" + name
                + "\",\"StartingAddress\":" + place + "37.3},\"DestinationAddress\":" + place + "37.6474}}")
                .getAsJsonObject().get("AddressId").getAsInt();
    }

    private Backend.Schedule schedule(int addressId, String date, int type, String time) {
        // Sends one schedule with DrivingMode 2, reads ScheduleId from the answer's first element,
        // then returns the stub's own stored object. Tests can therefore set started, share or
        // linkedId on it before the app reads it.
        JsonObject saved = StubServer.call("SaveScheduleData", "{\"CustomerId\":" + id + ",\"AddressId\":" + addressId
                + ",\"Schedule\":[{\"ScheduleDate\":\"" + date + "\",\"ScheduleType\":" + type + ",\"DrivingMode\":2,"
                + "\"LeavingTime\":\"" + time + "\"}]}").getAsJsonArray().get(0).getAsJsonObject();
        return StubServer.backend().schedules.get(saved.get("ScheduleId").getAsInt());
    }

    /** The back end's schedules as "date type mode time". */
    private static List<String> schedules() {
        List<String> list = new ArrayList<>();
        // Order follows the stub's map iteration; assertions compare against ordered lists.
        for (Backend.Schedule s : StubServer.backend().schedules.values()) {
            list.add(s.date + " " + s.type + " " + s.mode + " " + s.time);
        }
        return list;
    }

    /** Home on its My Schedule tab, once the schedules are shown. */
    private static HomeScreenActivity mySchedule() throws Exception {
        // The selectedTab extra 3 opens Home on My Schedule.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent().putExtra("selectedTab", 3)).setup().get();
        // Schedules load asynchronously, so the test waits for either rows or the empty view; an
        // empty result never lays out rows.
        waitUntil(() -> rows(home).getChildCount() > 0 || home.findViewById(R.id.tvEmptyView).isShown());
        return home;
    }

    private static RecyclerView rows(Activity home) {
        return (RecyclerView) home.findViewById(R.id.recyclerView);
    }

    /** The toolbar's "+" on My Schedule. */
    private static CreateScheduleActivity createScreen(HomeScreenActivity home) {
        home.findViewById(R.id.ivRight).performClick();
        // Building from the intent the "+" click started passes the screen the extras Home sent.
        return Robolectric.buildActivity(CreateScheduleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void pickTime(Activity screen, int row, int hour, int minute) {
        // Clicking the row opens a TimePickerDialog; pressing its positive button after updateTime
        // fires the screen's listener as a user's OK would.
        screen.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void pickInPopup(int position) {
        // Route choices appear in a PopupWindow; the latest one is read from the application's
        // shadow, and its lvCommuteType list is clicked at the given position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lvCommuteType);
        list.performItemClick(null, position, position);
    }

    private static void save(CreateScheduleActivity screen) throws Exception {
        screen.findViewById(R.id.tvRight).performClick();
        // The screen finishes only after a save succeeds, so this waits out the back-end call.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void createsRidingSchedulesForSeveralDays() throws Exception {
        HomeScreenActivity home = mySchedule();
        assertEquals(string(R.string.no_schedule), text(home, R.id.tvEmptyView));
        CreateScheduleActivity screen = createScreen(home);
        // The date row starts at today, in getFormattedDate's display form.
        assertEquals(DateUtil.getFormattedDate(TODAY), text(screen, R.id.tvDate));
        ((ViewGroup) screen.findViewById(R.id.sbGroupDrivingMode)).getChildAt(1).performClick();
        ((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(true);
        pickTime(screen, R.id.rlLeavingTime, 8, 0);
        // Leaving becomes type 0 and returning type 1; times are stored in 24-hour form, so 5:30
        // PM is "17:30".
        pickTime(screen, R.id.rlReturningTime, 17, 30);
        save(screen);
        LocalDate today = LocalDate.now();
        // Mode 2 comes from the second driving-mode segment; each day gets one leaving and one
        // returning schedule, four in all.
        assertEquals(Arrays.asList(today + " 0 2 08:00", today + " 1 2 17:30", today.plusDays(1) + " 0 2 08:00",
                today.plusDays(1) + " 1 2 17:30"), schedules());
    }

    @Test
    public void myScheduleShowsEachRowsState() throws Exception {
        // A started schedule shows "Completed"; later text in that row is not checked.
        schedule(work, TODAY, 0, "07:45 AM").started = true;
        Backend.Schedule shared = schedule(work, TODAY, 1, "05:00 PM");
        shared.share = new Backend.Share();
        shared.share.rider = shared;
        // A share with a driver makes the row show "Sharing" with a Cancel action.
        shared.share.driver = new Backend.Schedule();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow in DateUtil's format; Calendar.MONTH is zero-based, as getDateString expects.
        String next = DateUtil.getDateString(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        schedule(work, next, 0, "08:00 AM");
        HomeScreenActivity home = mySchedule();
        assertEquals(string(R.string.selected_route_name, "Work"), text(home, R.id.tvRouteName));
        String day = DateUtil.getFormattedDate(TODAY);
        assertEquals(3, rows(home).getChildCount());
        // Type 0 shows "Onwards", type 1 "Returning", and DrivingMode 2 "Riding".
        assertTrue(textOf(rows(home).getChildAt(0)).startsWith("Onwards\nRiding\n" + day + "\n07:45 AM\nCompleted\n"));
        assertEquals("Returning\nRiding\n" + day + "\n05:00 PM\nSharing\nCancel\n", textOf(rows(home).getChildAt(1)));
        // A schedule with no share and not started shows "Open for sharing" with a Delete action.
        assertEquals("Onwards\nRiding\n" + DateUtil.getFormattedDate(next) + "\n08:00 AM\nOpen for sharing\nDelete\n",
                textOf(rows(home).getChildAt(2)));
    }

    @Test
    public void tappingAnOpenRowEditsItsTime() throws Exception {
        schedule(work, TODAY, 0, "08:00 AM").linkedId = "pair-1";
        HomeScreenActivity home = mySchedule();
        // Tapping an open row opens the create screen on that schedule.
        rows(home).getChildAt(0).findViewById(R.id.rlHolder).performClick();
        CreateScheduleActivity screen = Robolectric.buildActivity(CreateScheduleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("08:00 AM", text(screen, R.id.tvLeavingTime));
        // Editing an onward schedule disables the returning-time row.
        assertFalse(screen.findViewById(R.id.rlReturningTime).isEnabled());
        pickTime(screen, R.id.rlLeavingTime, 9, 15);
        save(screen);
        // Only one schedule remains, with the new time, so the edit updated it in place instead of
        // adding one.
        assertEquals(Arrays.asList(LocalDate.now() + " 0 2 09:15"), schedules());
        // still linked to its pair
        assertEquals("pair-1", StubServer.backend().schedules.values().iterator().next().linkedId);
    }

    @Test
    public void deleteRemovesTheRowAndTheSchedule() throws Exception {
        schedule(work, TODAY, 0, "08:00 AM");
        schedule(work, TODAY, 1, "05:00 PM");
        HomeScreenActivity home = mySchedule();
        // llCancel on an open row deletes at once; no dialog is answered here.
        rows(home).getChildAt(0).findViewById(R.id.llCancel).performClick();
        waitUntil(() -> rows(home).getChildCount() == 1);
        assertTrue(textOf(rows(home).getChildAt(0)).startsWith("Returning"));
        // Only the returning schedule is left on the back end.
        assertEquals(Arrays.asList(LocalDate.now() + " 1 2 17:00"), schedules());
    }

    @Test
    public void rowsRedrawnAfterADeleteActOnTheirOwnSchedule() throws Exception {
        schedule(work, TODAY, 0, "07:00 AM");
        schedule(work, TODAY, 1, "05:00 PM").started = true;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        schedule(work, DateUtil.getDateString(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DATE)), 0, "08:00 AM");
        HomeScreenActivity home = mySchedule();
        // Deleting row 0 shifts the started row to index 0 and tomorrow's open row to index 1.
        rows(home).getChildAt(0).findViewById(R.id.llCancel).performClick();
        waitUntil(() -> rows(home).getChildCount() == 2);
        // the started ride is not editable, the open one can be deleted
        rows(home).getChildAt(0).findViewById(R.id.rlHolder).performClick();
        // The started row, now at index 0, must not open the editor.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(textOf(rows(home).getChildAt(1)).contains("Open for sharing"));
        // Row 1 must show and act on its own open schedule, not on state kept from the deleted
        // row.
        assertTrue(rows(home).getChildAt(1).findViewById(R.id.llCancel).isEnabled());
    }

    @Test
    public void withNoRoutesKeptMyScheduleFetchesThemFirst() throws Exception {
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent().putExtra("selectedTab", 3)).setup();
        // Work has no schedules, so the empty view shows.
        waitUntil(() -> home.get().findViewById(R.id.tvEmptyView).isShown());
        schedule(route("Gym"), TODAY, 0, "08:00 AM");
        preferences.setLongValue("selectedAddressId", StubServer.backend().schedules.values().iterator().next().addressId);
        // Dropping the cached routes while selectedAddressId points at Gym means the resume must
        // fetch routes before it can name the selected one.
        preferences.removeKey("routesModel");
        home.pause().resume();
        waitUntil(() -> rows(home.get()).getChildCount() == 1);
        assertEquals(string(R.string.selected_route_name, "Gym"), text(home.get(), R.id.tvRouteName));
        // the screen is left before the routes come
        preferences.removeKey("routesModel");
        // The cache is dropped again and the screen is torn down while the route request is
        // pending; finishRequests then settles requests still outstanding.
        home.pause().resume().pause().stop().destroy();
        finishRequests();
    }

    @Test
    public void aClashOnAnotherRouteShowsTheConflictAndCanBeOverridden() throws Exception {
        route("Gym");
        schedule(work, TODAY, 0, "08:00 AM");
        HomeScreenActivity home = mySchedule();
        home.findViewById(R.id.rlSelectRoute).performClick();
        // Position 1 in the route popup is Gym, as the final assertion confirms.
        pickInPopup(1);
        // Gym has no schedules yet, so the empty view shows.
        waitUntil(() -> home.findViewById(R.id.tvEmptyView).isShown());
        CreateScheduleActivity screen = createScreen(home);
        ((ViewGroup) screen.findViewById(R.id.sbGroupDrivingMode)).getChildAt(1).performClick();
        pickTime(screen, R.id.rlLeavingTime, 9, 0);
        screen.findViewById(R.id.tvRight).performClick();
        // The clash comes from the back end's answer, so the test waits until the conflict popup
        // with its override button exists.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnOverride) != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup names the clashing route and time: Work at 08:00 AM.
        assertTrue(textOf(popup).contains("Work\n08:00 AM"));
        popup.findViewById(R.id.btnOverride).performClick();
        waitUntil(screen::isFinishing);
        // After the override only the 09:00 schedule exists, so Work's clashing 08:00 schedule is
        // gone.
        assertEquals(Arrays.asList(LocalDate.now() + " 0 2 09:00"), schedules());
        assertEquals("Gym", StubServer.backend().routes.get(StubServer.backend().schedules.values().iterator().next().addressId).nickName);
    }

    @Test
    public void drivingNeedsAPayoutAccount() throws Exception {
        CreateScheduleActivity screen = createScreen(mySchedule());
        // The driving-mode segment is left as it is, which the stored mode 1 shows to be driving;
        // without a payout account the save stops at a dialog.
        pickTime(screen, R.id.rlLeavingTime, 8, 0);
        screen.findViewById(R.id.tvRight).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains(string(R.string.no_account_info_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payout = shadowOf(screen).getNextStartedActivity();
        // For a US user the dialog's positive button opens the Stripe Connect screen.
        assertEquals(StripeConnectWebview.class.getName(), payout.getComponent().getClassName());
        // the payout screen comes back OK: the save runs again
        preferences.setStringValue("stripeUserId", "acct_1");
        shadowOf(screen).receiveResult(payout, Activity.RESULT_OK, null);
        waitUntil(screen::isFinishing);
        // The rerun save stores today's 08:00 schedule with mode 1.
        assertEquals(Arrays.asList(LocalDate.now() + " 0 1 08:00"), schedules());

        preferences.setStringValue("country", "IN");
        CreateScheduleActivity elsewhere = createScreen(mySchedule());
        pickTime(elsewhere, R.id.rlLeavingTime, 8, 0);
        elsewhere.findViewById(R.id.tvRight).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With country IN the same dialog leads to AddAccountInfoActivity instead.
        assertEquals(AddAccountInfoActivity.class.getName(),
                shadowOf(elsewhere).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timesMustBeARouteApartAndADateChosen() throws Exception {
        route("Gym");
        CreateScheduleActivity screen = createScreen(mySchedule());
        screen.findViewById(R.id.tvRight).performClick();
        // Saving with neither time set is refused first.
        assertEquals(string(R.string.provide_leaving_or_returning_time), ShadowToast.getTextOfLatestToast());
        // an unset time counts as midnight
        pickTime(screen, R.id.rlLeavingTime, 0, 20);
        // Leaving at 00:20 against the unset returning time, midnight, is only 20 minutes apart,
        // so it is refused and the leaving label reset.
        assertEquals("Outbound and Inbound time must be 1 hr apart", ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.select_leaving_time), text(screen, R.id.tvLeavingTime));
        pickTime(screen, R.id.rlReturningTime, 13, 7);
        // Leaving at 00:05 against returning at 13:07 is about 13 hours apart, so it is accepted.
        pickTime(screen, R.id.rlLeavingTime, 0, 5);
        assertEquals("12:05 AM", text(screen, R.id.tvLeavingTime));
        assertEquals("01:07 PM", text(screen, R.id.tvReturningTime));
        pickTime(screen, R.id.rlLeavingTime, 12, 30);
        // 12:30 against 13:07 is 37 minutes apart and refused, so the earlier 12:05 AM stays.
        assertEquals("12:05 AM", text(screen, R.id.tvLeavingTime));
        pickTime(screen, R.id.rlLeavingTime, 12, 0);
        // 12:00 against 13:07 is 67 minutes apart, so at least an hour apart passes; labels use a
        // 12-hour clock with AM/PM.
        assertEquals("12:00 PM", text(screen, R.id.tvLeavingTime));

        // another route clears the form, date included
        screen.findViewById(R.id.rlSelectRoute).performClick();
        pickInPopup(1);
        // the new route's schedules are asked for: a test must not end before such an answer
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.tvRight).performClick();
        // The route change cleared the date, so saving asks for one, and nothing was stored.
        assertEquals(string(R.string.select_date_first), ShadowToast.getTextOfLatestToast());
        assertTrue(schedules().isEmpty());
        // the times picked for the first route went with it
        screen.findViewById(R.id.rlSelectDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(screen, R.id.rlLeavingTime, 12, 30);
        // 12:30 is accepted now because the returning time was cleared with the route change.
        assertEquals("12:30 PM", text(screen, R.id.tvLeavingTime));
    }

    @Test
    public void dateUtilPadsOnlyTheMonthAndStepsWeeksAcrossMonthsAndYears() {
        // The month is zero-based and shown plus one with two digits, while the day is not padded:
        // (2024, 2, 5) gives "03/5/2024".
        assertEquals("03/5/2024", DateUtil.getDateString(2024, 2, 5));
        assertEquals("11/15/2024", DateUtil.getDateString(2024, 10, 15));
        Calendar now = Calendar.getInstance();
        assertEquals(DateUtil.getDateString(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE)), TODAY);
        assertEquals("Tue, Mar 5", DateUtil.getFormattedDate("03/5/2024"));
        // The first Thursday after Monday 02/26/2024 is the leap day 02/29; each later date is one
        // week on, crossing into March.
        assertEquals(Arrays.asList("02/29/2024", "03/7/2024"), DateUtil.getScheduleDates("02/26/2024", Calendar.THURSDAY, 2));
        // From Monday 12/30/2024, Tuesdays run 12/31, then into 2025 without month padding lost.
        assertEquals(Arrays.asList("12/31/2024", "01/7/2025", "01/14/2025"),
                DateUtil.getScheduleDates("12/30/2024", Calendar.TUESDAY, 3));
    }

    @Test
    public void utcTimeIsRightInSummerTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone summer = TimeZone.getTimeZone("America/New_York");
        // New York is used when it is now in daylight time, else Sydney, whose daylight period
        // falls in the other half of the year, so the default zone is always in summer time.
        TimeZone.setDefault(summer.inDaylightTime(new Date()) ? summer : TimeZone.getTimeZone("Australia/Sydney"));
        try {
            SimpleDateFormat utc = new SimpleDateFormat(DateUtil.DATE_FORMAT_FROM_API);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The UTC string parsed as UTC must be within 60 seconds of now, so no extra daylight
            // hour may slip into it.
            assertEquals(System.currentTimeMillis(), utc.parse(DateUtil.getUTCDateWithTime()).getTime(), 60000);
        } finally {
            // The default zone is restored in finally, so later tests in the same JVM see the
            // original zone even if the assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
