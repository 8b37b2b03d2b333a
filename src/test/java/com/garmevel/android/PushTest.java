/*
 * Messages and tokens are fed straight into a messaging service instance. The tests then check the
 * notification manager, which screen gets started, the preference flags and the customer's push
 * tokens on the stub back end. Tokens reach the back end only when a customer is signed in, and
 * the walkthrough uses the sent flag to decide whether to turn on auto-init.
 */
package com.garmevel.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.WalkThroughActivity;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: a message shown by the messaging service, and the device token sent to the back end. */
public class PushTest extends AppTestCase {

    /**
     * JUnit builds a new test object for each test, so every test gets its own created service and
     * its own preferences manager.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private final SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());

    /**
     * A data-only message must post nothing. One carrying the gcm.n notification keys must post on
     * the default channel with the push icon, title and body, and its content intent must start
     * the home screen.
     */
    @Test
    public void aNotificationMessageShowsANotificationThatOpensHome() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        service.onMessageReceived(message("rideId", "7"));
        assertEquals(0, notifications.size());

        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Ride shared", "gcm.n.body", "Ann rides with you"));
        Notification notification = notifications.getNotification(0);
        assertEquals(string(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals(R.drawable.ic_push, notification.getSmallIcon().getResId());
        assertEquals("Ride shared", shadowOf(notification).getContentTitle());
        assertEquals("Ann rides with you", shadowOf(notification).getContentText());

        notification.contentIntent.send();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The second token replaces the first in the customer's set instead of being added to it. The
     * wait is on the stored token because the sent flag is already true by then.
     */
    @Test
    public void aNewTokenIsRegisteredForTheSignedInCustomerAndReplacesTheOldOne() throws Exception {
        int id = customer("ann@mail.example", "Ann", "+1");
        signIn(id, "ann@mail.example", "US", "+1");
        service.onNewToken("token-1");
        waitUntil(preferences::hasSentPushNotificationToken);
        assertEquals(Collections.singleton("token-1"), StubServer.backend().customer(id).pushTokens);

        service.onNewToken("token-2");
        waitUntil(() -> "token-2".equals(preferences.getPushNotificationToken()));
        assertEquals(Collections.singleton("token-2"), StubServer.backend().customer(id).pushTokens);
    }

    /**
     * With no signed-in customer, the token is only stored locally and the sent flag stays false.
     */
    @Test
    public void withoutACustomerANewTokenIsOnlyStored() {
        service.onNewToken("token-1");
        assertEquals("token-1", preferences.getPushNotificationToken());
        assertFalse(preferences.hasSentPushNotificationToken());
    }

    /**
     * Auto-init is turned on only while the token has not been sent. When the flag is true, the
     * earlier off setting stays.
     */
    @Test
    public void theWalkthroughTurnsOnAutoInitUntilTheTokenIsSent() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        preferences.setSentPushNotificationToken(true);
        Robolectric.buildActivity(WalkThroughActivity.class).setup();
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());

        preferences.setSentPushNotificationToken(false);
        Robolectric.buildActivity(WalkThroughActivity.class).setup();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    /**
     * Builds a message from alternating key and value arguments, so the argument count must be
     * even. The from key is always set.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "123456789012");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }
}
