package com.garmevel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.garmevel.android.activities.AddAccountInfoActivity;
import com.garmevel.android.activities.BuyMilesActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.PastRidesActivity;
import com.garmevel.android.activities.RazorPayPaymentMethodActivity;
import com.garmevel.android.activities.StripeAddPaymentMethodActivity;
import com.garmevel.android.activities.StripeConnectWebview;
import com.garmevel.android.activities.StripePaymentMethodActivity;
import com.garmevel.android.activities.WalkThroughActivity;
import com.garmevel.android.adapters.PaymentMethodAdapter;
import com.garmevel.android.utilities.RazorPayStatusUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.stripe.android.model.Source;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;
import stubserver.StripeStandIn;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab and the screens it opens: past rides, buy miles, payment methods, payout accounts, sign out. */
public class MoreTest extends AppTestCase {

    /**
     * Set only by signInAnn, so tests that read it must call signInAnn or more first.
     */
    private int ann;
    /**
     * The add-card request from the latest typeCard, kept so its result can be delivered back
     * against the same request.
     */
    private Intent addCard;

    /** Signs in as Ann, in the US (with her Stripe customer, as the profile screen stores it) or in India. */
    private void signInAnn(boolean us) {
        ann = customer("ann@example.com", "Ann", us ? "+1" : "+91");
        signIn(ann, "ann@example.com", us ? "US" : "IN", us ? "+1" : "+91");
        // Copies Ann's Stripe customer id into preferences, since no test opens the profile screen
        // that would store it.
        new SharedPreferenceManager(RuntimeEnvironment.getApplication())
                .setStringValue("stripeCustomerId", StubServer.backend().customer(ann).stripeCustomerId);
    }

    /** Home, signed in as Ann, on the More tab. */
    private HomeScreenActivity more(boolean us) throws Exception {
        signInAnn(us);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Waiting for the cached miles info ensures the home screen's startup fetch has finished
        // before the tab changes; buyMiles later reads and updates this cached value.
        waitUntil(() -> new SharedPreferenceManager(home).getStringValue("milesInfoModel") != null);
        // Tab index 4 is the More tab, which holds the lvMore list.
        home.changeTab(4);
        waitUntil(() -> home.findViewById(R.id.lvMore) != null);
        return home;
    }

    private static Intent click(HomeScreenActivity home, int item) {
        // The item click only records the started intent, which is returned for the caller to
        // inspect or build from.
        shadowOf((ListView) home.findViewById(R.id.lvMore)).performItemClick(item);
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the intent targets the expected screen before building it, so a wrong row fails
        // here with a clear message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachMoreItemOpensItsScreen() throws Exception {
        HomeScreenActivity home = more(true);
        // Screen names follow the list rows 0 to 9; row 10 is sign out, covered in its own test.
        String[] screens = {"AddProfileActivity", "RouteListActivity", "UpcomingRidesActivity", "PastRidesActivity",
                "AvailableSharingActivity", "BuyMilesActivity", "StripePaymentMethodActivity", "QuickTourActivity",
                "CommonWebview", "CommonWebview"};
        for (int i = 0; i < screens.length; i++) {
            Intent next = click(home, i);
            assertEquals("com.garmevel.android.activities." + screens[i], next.getComponent().getClassName());
            // Each screen is set up from its own intent to show that it opens with the extras it
            // is given.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        // Rows 0 and 7 pass fromScreen so the opened screens know they came from More.
        assertEquals("More", click(home, 0).getStringExtra("fromScreen"));
        assertEquals("More", click(home, 7).getStringExtra("fromScreen"));
        // Row 9 is the second web view row and carries the privacy page URL.
        assertEquals("https://www.rideshare.example/privacy.html", click(home, 9).getStringExtra("url"));
    }

    @Test
    public void signOutClearsTheAccountAndStartsAgain() throws Exception {
        HomeScreenActivity home = more(true);
        // A token is stored before signing out so the test can check that it survives.
        new SharedPreferenceManager(home).setPushNotificationToken("token-1");
        Intent next = click(home, 10);
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        // Both flags together clear the back stack, so Back cannot return to the signed-in home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(home.isFinishing());
        SharedPreferenceManager preferences = new SharedPreferenceManager(home);
        assertEquals(0, preferences.getCustomerId());
        assertFalse(preferences.getBooleanValue("isUserLoggedIn"));
        // Sign out resets the customer id and login flag but keeps the push token.
        assertEquals("token-1", preferences.getPushNotificationToken());
    }

    /** A ride that `me` shared with `other` `day` days after 1 January 2024, started and so paid; `me` drives (1) or rides (2). */
    private static void pastRide(int me, int other, int day, int myMode) {
        Backend b = StubServer.backend();
        Backend.Route route = new Backend.Route();
        // Every past ride uses route 900; put overwrites the same key, so one route entry serves
        // them all.
        route.id = 900;
        route.nickName = "Work";
        b.routes.put(route.id, route);
        Backend.Share share = new Backend.Share();
        Backend.Schedule mine = schedule(me, day, myMode, share);
        // 3 - myMode gives the other party the opposite mode: 1 becomes 2 and 2 becomes 1.
        Backend.Schedule theirs = schedule(other, day, 3 - myMode, share);
        // Whichever schedule is in mode 2 is the rider and the other is the driver.
        share.rider = myMode == 2 ? mine : theirs;
        share.driver = myMode == 2 ? theirs : mine;
        share.miles = 10;
        share.spent = 5;
        share.earned = 4;
        // Marking the rider's schedule started is what makes this a past, paid ride.
        share.rider.started = true;
    }

    private static Backend.Schedule schedule(int customerId, int day, int mode, Backend.Share share) {
        Backend.Schedule s = new Backend.Schedule();
        // Ids start at 1000 plus the current count, so they stay unique as long as schedules are
        // only added; each pastRide adds two.
        s.id = 1000 + StubServer.backend().schedules.size();
        s.customerId = customerId;
        // Points at route 900 stored by pastRide.
        s.addressId = 900;
        // Day 11 gives 12 January 2024, the date shown on the newest row.
        s.date = LocalDate.of(2024, 1, 1).plusDays(day);
        s.time = LocalTime.of(8, 0);
        s.mode = mode;
        s.share = share;
        StubServer.backend().schedules.put(s.id, s);
        return s;
    }

    @Test
    public void pastRidesLoadTenAPageNewestFirstUntilNoMoreData() throws Exception {
        int me = customer("ann@example.com", "Ann", "+1");
        int bob = customer("bob@example.com", "Bob", "+1");
        // Days 0 to 11 give 12 rides; only on day 11 does Ann ride (mode 2), on the rest she
        // drives.
        for (int day = 0; day < 12; day++) {
            pastRide(me, bob, day, day == 11 ? 2 : 1);
        }
        signIn(me, "ann@example.com", "US", "+1");
        RecyclerView list = Robolectric.buildActivity(PastRidesActivity.class).setup().get().findViewById(R.id.rvPastRides);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Newest first: row 0 is day 11, when Ann rode, so it shows Spent; row 1 is day 10, when
        // she drove, so it shows Earned.
        assertEquals("Fri, Jan 12, 2024 at 08:00 AM\nSpent: 5.00\nOutbound, Work\nShared with Bob Tester, 10.00 mi\n",
                textOf(list.getChildAt(0)));
        assertTrue(textOf(list.getChildAt(1)).contains("Earned: 4.00"));
        // Reaching the last loaded row fetches the next page; its 2 rides make 12, and the short
        // page brings the toast.
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        waitForToast("No More Data Available");
    }

    @Test
    public void buyMilesPaysThroughRazorpayThenAddsTheMiles() throws Exception {
        HomeScreenActivity home = more(true);
        click(home, 5);
        // Row 5 is started for a result, so the intent comes from the for-result record.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        BuyMilesActivity screen = open(BuyMilesActivity.class, intent);
        // Starting miles and rate come from the stub backend's defaults for Ann.
        assertTrue(textOf(screen).contains("Available miles\n50.00\nRate per mile\n0.50"));
        EditText miles = screen.findViewById(R.id.etMilesToBuy);
        View buy = screen.findViewById(R.id.btnBuy);
        // Empty, zero and fractional amounts each keep Buy disabled.
        for (String notWhole : new String[] {"", "0", "2.5"}) {
            miles.setText(notWhole);
            assertFalse(buy.isEnabled());
        }
        miles.setText("20");
        // The price is 20 miles × 0.50 = 10.00.
        assertTrue(textOf(screen).contains("$ 10.00"));
        buy.performClick();
        // Runs the main looper so the work posted by the click launches the checkout.
        shadowOf(Looper.getMainLooper()).idle();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // The amount is sent in the smallest currency unit: 10.00 becomes 1000.
        assertTrue(checkout.getStringExtra("OPTIONS").contains("\"amount\":1000"));
        // Payment callbacks are called directly in place of the checkout screen; an error leaves
        // Ann's 50 miles unchanged.
        screen.onPaymentError(0, "cancelled");
        waitForToast(string(R.string.error_msg));
        assertEquals(50, StubServer.backend().customer(ann).miles, 0);

        screen.onPaymentSuccess("pay_test_1");
        waitUntil(screen::isFinishing);
        // Success adds the 20 miles bought: 50 + 20 = 70.
        assertEquals(70, StubServer.backend().customer(ann).miles, 0);
        assertEquals(70f, shadowOf(screen).getResultIntent().getFloatExtra("availableMiles", 0), 0);
        // Handing the result to home makes it update the cached miles info with the new total.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(new SharedPreferenceManager(home).getStringValue("milesInfoModel").contains("\"AvailableMiles\":70.0"));
    }

    private StripeAddPaymentMethodActivity typeCard(StripePaymentMethodActivity methods, String number) {
        methods.findViewById(R.id.tvAddNewPaymentMethod).performClick();
        // The add-card screen is opened for a result, so the intent comes from the for-result
        // record and is kept in addCard.
        addCard = shadowOf(methods).getNextStartedActivityForResult().intent;
        StripeAddPaymentMethodActivity screen = open(StripeAddPaymentMethodActivity.class, addCard);
        View card = screen.findViewById(R.id.cardInputWidget);
        ((EditText) card.findViewById(com.stripe.android.R.id.et_add_source_card_number_ml)).setText(number);
        ((EditText) card.findViewById(com.stripe.android.R.id.et_add_source_expiry_ml)).setText("12/30");
        ((EditText) card.findViewById(com.stripe.android.R.id.et_add_source_cvc_ml)).setText("123");
        screen.findViewById(R.id.btnSaveCard).performClick();
        return screen;
    }

    private StripePaymentMethodActivity paymentMethods() throws Exception {
        // With a US sign-in, row 6 opens the Stripe payment methods screen.
        return open(StripePaymentMethodActivity.class, click(more(true), 6));
    }

    /** Ann's customer on the Stripe stand-in: her saved cards and the default one. */
    private StripeStandIn.Customer stripeCustomer() {
        return StubServer.stripe().customer(StubServer.backend().customer(ann).stripeCustomerId);
    }

    @Test
    public void addCardRefusesInvalidDataAndADeclinedCard() throws Exception {
        StripePaymentMethodActivity methods = paymentMethods();
        // "4242" is too short and is refused locally; the full number is declined because
        // setPaying(true) is not called in this test.
        StripeAddPaymentMethodActivity screen = typeCard(methods, "4242");
        waitForToast("Invalid Card Data");
        screen = typeCard(methods, "4242424242424242");
        waitForToast("Your card was declined.");
        // After a decline the add-card screen stays open and no source is saved.
        assertFalse(screen.isFinishing());
        assertTrue(stripeCustomer().sources.isEmpty());
    }

    @Test
    public void cardsAreAddedListedMadeDefaultAndDeleted() throws Exception {
        StubServer.stripe().setPaying(true);
        StripePaymentMethodActivity methods = paymentMethods();
        for (String number : new String[] {"4242424242424242", "5555555555554444"}) {
            StripeAddPaymentMethodActivity screen = typeCard(methods, number);
            waitUntil(screen::isFinishing);
            // Delivers RESULT_OK by hand as the finished add-card screen would, so the methods
            // screen reloads its list.
            shadowOf(methods).receiveResult(addCard, Activity.RESULT_OK, null);
        }
        RecyclerView cards = methods.findViewById(R.id.rvPaymentMethod);
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        assertEquals("**** **** **** 4242\n12/30\nDelete\n**** **** **** 4444\n12/30\nDelete\n", textOf(cards));
        String first = stripeCustomer().sources.get(0);
        String second = stripeCustomer().sources.get(1);
        // The first card added becomes the default.
        assertEquals(first, stripeCustomer().defaultSource);

        // Tapping the second row makes that card the default, shown by its check mark.
        cards.getChildAt(1).findViewById(R.id.rlCardHolder).performClick();
        waitUntil(() -> second.equals(stripeCustomer().defaultSource));
        waitUntil(() -> cards.getChildAt(1).findViewById(R.id.ivCheck).getVisibility() == View.VISIBLE);

        // Deleting the first row removes that source, leaving only the second.
        cards.getChildAt(0).findViewById(R.id.llDelete).performClick();
        waitUntil(() -> cards.getAdapter().getItemCount() == 1);
        assertEquals(List.of(second), stripeCustomer().sources);
        assertEquals("**** **** **** 4444\n12/30\nDelete\n", textOf(cards));
    }

    /** How many dialogs that tell why no Stripe key came back are showing. */
    private static long keyErrorsShown() {
        // Counts only dialogs still showing, so one left on a destroyed screen does not count.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && textOf(dialog.getWindow().getDecorView()).contains("Error: ")).count();
    }

    /** A rotated screen is destroyed without finishing; its late key error goes to the new screen alone. */
    @Test
    public void aKeyThatCannotBeFetchedIsToldOnlyOnTheScreenStillShown() throws Exception {
        signInAnn(true);
        // With the stub server stopped, the key fetch from either screen fails.
        StubServer.stop();
        // recreate destroys the first instance without finishing and starts a second, so both have
        // a key request pending.
        Robolectric.buildActivity(HomeScreenActivity.class).create().start().resume().recreate();
        // Lets the pending requests fail, so exactly one error dialog should be left showing.
        finishRequests();
        assertEquals(1, keyErrorsShown());
    }

    @Test
    public void aRowThatShowedACardKeepsNothingOfItForAnotherSource() throws Exception {
        // A card source with last4 4242, and a source of another type.
        Source card = Source.fromString("{\"id\":\"src_1\",\"object\":\"source\",\"type\":\"card\","
                + "\"card\":{\"brand\":\"Visa\",\"last4\":\"4242\",\"exp_month\":12,\"exp_year\":2030}}");
        Source other = Source.fromString("{\"id\":\"src_2\",\"object\":\"source\",\"type\":\"alipay\"}");
        List<String> taps = new ArrayList<>();
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(source -> taps.add(source.getId()),
                (source, isDefault) -> taps.add(source.getId()), List.of(card, other));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        // Binding one holder first to the card and then to the other source imitates a recycled
        // row.
        adapter.onBindViewHolder(row, 0);
        assertTrue(textOf(row.itemView).contains("4242"));
        adapter.onBindViewHolder(row, 1);
        row.itemView.findViewById(R.id.rlCardHolder).performClick();
        row.itemView.findViewById(R.id.llDelete).performClick();
        assertFalse(textOf(row.itemView).contains("4242"));
        // Clicks on the non-card row reach neither listener.
        assertTrue(taps.isEmpty());
    }

    /** Loads the web view's page and follows its redirects as a web view does, asking the app's client first. */
    private static void browse(WebView view) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        // Stops when the app's client handles a URL or a response has no Location header.
        while (url != null && !client.shouldOverrideUrlLoading(view, url)) {
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed automatically, so each hop's URL passes through the
            // client as it would in a web view.
            page.setInstanceFollowRedirects(false);
            // Reading the response code sends the request and makes its headers available.
            page.getResponseCode();
            url = page.getHeaderField("Location");
        }
    }

    @Test
    public void payoutAccountIsConnectedThroughStripe() throws Exception {
        StripePaymentMethodActivity methods = paymentMethods();
        methods.findViewById(R.id.tvAddNewAccount).performClick();
        StripeConnectWebview connect = open(StripeConnectWebview.class, shadowOf(methods).getNextStartedActivity());
        browse(connect.findViewById(R.id.webView));
        waitUntil(connect::isFinishing);
        String account = StubServer.backend().customer(ann).stripeAccountId;
        assertTrue(account.startsWith("acct_"));
        assertEquals(account, new SharedPreferenceManager(connect).getStringValue("stripeUserId"));

        // A fresh screen shows that the connected account is loaded from the server, not left over
        // from the connect flow.
        StripePaymentMethodActivity again = Robolectric.buildActivity(StripePaymentMethodActivity.class).setup().get();
        RecyclerView accounts = again.findViewById(R.id.rvAccount);
        waitUntil(() -> accounts.getChildCount() == 1);
        assertTrue(textOf(accounts).startsWith("STRIPE TEST BANK ("));
    }

    private static void fill(Activity screen, String holder, String number, String confirm, String bank, String ifsc) {
        // ids and values are parallel arrays, matched by index.
        int[] ids = {R.id.etAccountHolder, R.id.etAccountNumber, R.id.etConfirmAccountNumber, R.id.etBankName, R.id.etIFSCCode};
        String[] values = {holder, number, confirm, bank, ifsc};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
        screen.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void bankAccountIsAddedAndShownMasked() throws Exception {
        ActivityController<RazorPayPaymentMethodActivity> controller =
                Robolectric.buildActivity(RazorPayPaymentMethodActivity.class, click(more(false), 6)).setup();
        RazorPayPaymentMethodActivity payout = controller.get();
        waitUntil(() -> payout.findViewById(R.id.tvAddNewAccount).isShown());
        payout.findViewById(R.id.tvAddNewAccount).performClick();
        AddAccountInfoActivity screen = open(AddAccountInfoActivity.class, shadowOf(payout).getNextStartedActivity());
        fill(screen, "Ann Tester", "123456789012", "123456789012", "First Bank", "FIRS0B12C34");
        waitUntil(screen::isFinishing);
        assertEquals("FIRS0B12C34", StubServer.backend().customer(ann).bank.ifsc);
        // The test never types an account type; Savings is the value the screen sends.
        assertEquals("Savings", StubServer.backend().customer(ann).bank.type);

        // Pausing and resuming makes the screen fetch the account again and show the saved one.
        controller.pause().resume();
        waitUntil(() -> payout.findViewById(R.id.rlAccountHolder).isShown());
        // Only the last four digits of 123456789012 are shown: Ending 9012.
        assertTrue(textOf(payout).contains("Ann Tester\nFirst Bank\n Ending 9012\nStatus:\nRegistration in process\n"));
        assertTrue(textOf(payout).contains(string(R.string.registration_in_process_message)));
    }

    @Test
    public void bankAccountFieldsAreCheckedInOrder() throws Exception {
        signInAnn(false);
        AddAccountInfoActivity screen = Robolectric.buildActivity(AddAccountInfoActivity.class).setup().get();
        // Each row changes one field from a valid form, in the order the screen checks them, with
        // the expected toast last; a blank confirm gives the same message as a missing number, and
        // "|" makes the IFSC code invalid.
        String[][] tries = {
                {" ", "1", "1", "B", "ABCD0123456", string(R.string.provide_full_name)},
                {"Ann", "", "1", "B", "ABCD0123456", string(R.string.provide_account_number)},
                {"Ann", "1", " ", "B", "ABCD0123456", string(R.string.provide_account_number)},
                {"Ann", "1", "2", "B", "ABCD0123456", string(R.string.account_number_dooesnt_match)},
                {"Ann", "1", "1", "", "ABCD0123456", string(R.string.provide_bank_name)},
                {"Ann", "1", "1", "B", "", string(R.string.provide_ifsc_code)},
                {"Ann", "1", "1", "B", "AB|D0123456", string(R.string.provide_valid_ifsc_code)},
        };
        for (String[] t : tries) {
            fill(screen, t[0], t[1], t[2], t[3], t[4]);
            // The latest toast must match each try in turn, showing that the first failing check
            // is the one reported.
            assertEquals(t[5], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        // No try saved a bank account.
        assertNull(StubServer.backend().customer(ann).bank);
    }

    @Test
    public void bankAccountStatusesShowTheirTexts() throws Exception {
        // Known codes map to their texts; code 3 has no text and gives null.
        assertEquals("Registration in process", RazorPayStatusUtils.getValue(0));
        assertEquals("Registered", RazorPayStatusUtils.getValue(1));
        assertNull(RazorPayStatusUtils.getValue(3));
        HomeScreenActivity home = more(false);
        // The account is inserted through the stub server rather than the UI so its status can be
        // set directly.
        StubServer.call("InsertAccountDetails", "{\"CustomerId\":" + ann + ",\"AccountNumber\":\"9876\",\"BankName\":\"B\","
                + "\"IFSCCode\":\"ABCD0123456\",\"AccountHolderName\":\"Ann\",\"AccountType\":\"Current\"}");
        // Each opening of row 6 fetches the account again, so changing the status here changes
        // what the next screen shows.
        StubServer.backend().customer(ann).bank.status = RazorPayStatusUtils.RECENT_TRANSFER_FAILED;
        RazorPayPaymentMethodActivity failed = open(RazorPayPaymentMethodActivity.class, click(home, 6));
        waitUntil(() -> failed.findViewById(R.id.llStatus).isShown());
        assertTrue(textOf(failed).contains("Recent transfer failed, please resubmit"));
        assertTrue(textOf(failed).contains(string(R.string.recent_transfer_failed_message)));

        StubServer.backend().customer(ann).bank.status = RazorPayStatusUtils.REGISTERED;
        RazorPayPaymentMethodActivity registered = open(RazorPayPaymentMethodActivity.class, click(home, 6));
        // A registered account sets hasSetupBankAccount, and the status row stays hidden.
        waitUntil(() -> new SharedPreferenceManager(home).getBooleanValue("hasSetupBankAccount"));
        assertFalse(registered.findViewById(R.id.llStatus).isShown());
    }
}
