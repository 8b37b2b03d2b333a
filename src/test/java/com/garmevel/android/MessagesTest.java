/*
 * Exercises the in-app messaging screens under Robolectric against the stub backend. Messages are
 * seeded by calling the stub server directly, and activities are built from recorded intents and
 * driven by clicks and scrolls. waitUntil polls until asynchronous network results reach the
 * views. Unread counts and stored messages are read back from the stub server, so each test checks
 * both what the screen shows and what the backend recorded.
 */
package com.garmevel.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevel.android.activities.CustomerListActivity;
import com.garmevel.android.activities.CustomerMessageActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue I: the conversation list, reading a conversation page by page, sending, and the unread counts. */
public class MessagesTest extends AppTestCase {

    /**
     * Ids returned by customer(...), used as CustomerId values in every stub call; reset before
     * each test by annAndBob.
     */
    private int ann;
    private int bob;

    /** Ann, signed in, and Bob share a route. */
    @Before
    public void annAndBob() {
        ann = customer("ann@example.com", "Ann", "+1");
        bob = customer("bob@example.com", "Bob", "+1");
        route(ann, "Work");
        route(bob, "Office");
        // Only Ann is signed in, so the app acts as Ann and Bob's side is seen only through direct
        // stub calls.
        signIn(ann, "ann@example.com", "US", "+1");
    }

    @Test
    public void conversationListFromTheChatIcon() throws Exception {
        send(bob, ann, "Hi Ann");
        send(bob, ann, "Are you driving?");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.tvUnreadMessageCount);
        // The badge fills in after an asynchronous unread fetch, so the test waits for it to
        // become visible; the two sends above give "2".
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        home.findViewById(R.id.ivChat).performClick();
        // The chat icon only records the next intent under Robolectric, so the list screen is
        // built from that intent here.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Rows join their text views with newlines; "Work" is the nickname of Ann's own route, and
        // the trailing 2 is the unread count from Bob.
        waitUntil(() -> textOf(list).contains("Bob Tester\nRoute: Work\n100% overlap, 40.79 mi\n2\n"));
        list.findViewById(R.id.cardView).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The -1 default makes a missing extra fail rather than match a real id.
        assertEquals(bob, chat.getIntExtra("sharedCustomerId", -1));
    }

    @Test
    public void readingShowsTheNewestPageAndScrollingUpLoadsTheNext() throws Exception {
        // 25 messages fill one page of 20 and leave a short second page of 5.
        for (int i = 1; i <= 25; i++) {
            send(bob, ann, "Hello " + i);
        }
        CustomerMessageActivity chat = chat();
        waitUntil(() -> textOf(chat).contains("Bob Tester\nHello 25\n"));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        assertEquals(20, messages.getAdapter().getItemCount());
        // Opening the chat marks the shown page read on the backend, leaving 25 - 20 = 5 unread.
        assertEquals(5, unread(ann));

        // Reaching the last row of the page loads the next; its 5 items make 25, and the short
        // page brings the no-more-data toast and marks the rest read.
        messages.scrollToPosition(19); // the oldest of the page, at the top
        waitUntil(() -> messages.getAdapter().getItemCount() == 25);
        waitForToast("No More Data Available");
        assertEquals(0, unread(ann));
    }

    @Test
    public void sentMessageShowsAtOnceAndReachesTheOther() throws Exception {
        send(bob, ann, "Are you driving?");
        CustomerMessageActivity chat = chat();
        waitUntil(() -> textOf(chat).contains("Are you driving?"));
        EditText text = chat.findViewById(R.id.etMessage);
        text.setText("Yes, at eight");
        chat.findViewById(R.id.ivSend).performClick();
        // The field is cleared at once on send, before any server reply.
        assertEquals("", text.getText().toString());
        waitUntil(() -> textOf(chat).contains("Yes, at eight"));

        // Bob's only unread message is Ann's reply.
        waitUntil(() -> unread(bob) == 1);
        JsonObject bobReads = StubServer.call("GetMessages", "{\"CustomerId\":" + bob + ",\"SharedCustomerId\":" + ann
                + "}").getAsJsonObject().getAsJsonArray("Messages").get(0).getAsJsonObject();
        assertEquals("Yes, at eight", bobReads.get("Message").getAsString());
        assertFalse(bobReads.get("SentByCustomer").getAsBoolean());
    }

    @Test
    public void messageSentAfterTheFirstPageFailedShows() throws Exception {
        // Offline during setup makes the first page load fail; going back online before sending
        // checks that a send still appears on that screen.
        online(false);
        CustomerMessageActivity chat = Robolectric.buildActivity(CustomerMessageActivity.class, new Intent()
                .putExtra("sharedCustomerId", bob)).setup().get();
        online(true);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Yes, at eight");
        chat.findViewById(R.id.ivSend).performClick();
        waitUntil(() -> textOf(chat).contains("Yes, at eight"));
        waitUntil(() -> unread(bob) == 1);
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        CustomerMessageActivity chat = chat();
        ((EditText) chat.findViewById(R.id.etMessage)).setText("   ");
        chat.findViewById(R.id.ivSend).performClick();
        waitForToast("Please enter message first!");
        // Nothing was seeded in this test, so any stored message would have come from the refused
        // send.
        assertTrue(StubServer.backend().messages.isEmpty());
    }

    /**
     * Opens the chat with Bob and waits until his name shows, meaning the partner's details have
     * loaded.
     */
    private CustomerMessageActivity chat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerMessageActivity.class)
                .putExtra("sharedCustomerId", bob);
        CustomerMessageActivity chat = Robolectric.buildActivity(CustomerMessageActivity.class, intent).setup().get();
        waitUntil(() -> "Bob Tester".equals(((TextView) chat.findViewById(R.id.tvUserName)).getText().toString()));
        return chat;
    }

    private static void send(int from, int to, String text) {
        // Fails the test unless the stub reports Backend.OK for the send.
        assertEquals(Backend.OK, sendCode(from, to, text));
    }

    private static int sendCode(int from, int to, String text) {
        // ToCustomerId is a one-element array, and the response is an array whose first element
        // carries the ErrorCode.
        return StubServer.call("SendEmail", "{\"FromCustomerId\":" + from + ",\"ToCustomerId\":[" + to
                + "],\"EmailSubject\":\"\",\"EmailBody\":\"" + text + "\"}").getAsJsonArray()
                .get(0).getAsJsonObject().get("ErrorCode").getAsInt();
    }

    private static int unread(int id) {
        // Returns the total unread count across all of the customer's conversations.
        return StubServer.call("GetNumberOfUnreadEmails", "{\"CustomerId\":" + id + "}").getAsJsonObject()
                .get("TotalUnreadMessageCount").getAsInt();
    }
}
