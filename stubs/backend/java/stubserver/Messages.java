/*
 * Part of the stand-in for the app's back end: messages between customers (sent as "e-mails"),
 * a conversation read 20 at a time newest first (reading marks them read), the unread count and
 * the list of conversations.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.Backend.*;
import static stubserver.Json.*;

class Messages {

    /** The app reads message dates in this pattern, as UTC. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US)
            .withZone(ZoneOffset.UTC);

    private final Backend b;

    Messages(Backend backend) {
        b = backend;
        b.arrayOp("SendEmail", this::send);
        b.op("GetMessages", this::conversation);
        b.op("GetNumberOfUnreadEmails", this::unreadCount);
        b.arrayOp("GetCustomerList", this::conversations);
    }

    private JsonElement send(JsonObject body) {
        Customer from = b.customer(integer(body, "FromCustomerId"));
        String text = str(body, "EmailBody");
        JsonArray out = new JsonArray();
        if (from == null || text == null || text.trim().isEmpty()) {
            out.add(status(from == null ? NOT_FOUND : BAD_REQUEST));
            return out;
        }
        JsonArray to = array(body, "ToCustomerId");
        if (to.size() == 0 && str(body, "ToCustomerId") != null) {
            to.add(body.get("ToCustomerId"));
        }
        for (JsonElement e : to) {
            int id = e.isJsonPrimitive() ? (int) e.getAsDouble() : 0;
            Customer c = b.customer(id);
            if (c == null || c == from) {
                out.add(obj("ErrorCode", NOT_FOUND, "ToCustomerId", id));
                continue;
            }
            Message m = new Message();
            m.id = b.newId();
            m.from = from.id;
            m.to = c.id;
            m.subject = str(body, "EmailSubject");
            m.body = text;
            m.at = Instant.now();
            b.messages.add(m);
            out.add(obj("ErrorCode", OK, "ToCustomerId", id, "MessageId", m.id));
        }
        return out;
    }

    /** Messages between two customers, newest first. */
    private List<Message> between(int a, int other) {
        List<Message> list = new ArrayList<>();
        for (Message m : b.messages) {
            if ((m.from == a && m.to == other) || (m.from == other && m.to == a)) {
                list.add(0, m);
            }
        }
        return list;
    }

    private JsonElement conversation(JsonObject body) {
        int me = integer(body, "CustomerId");
        Customer other = b.customer(integer(body, "SharedCustomerId"));
        if (b.customer(me) == null || other == null) {
            return obj("ErrorCode", NOT_FOUND, "Messages", new JsonArray());
        }
        List<Message> all = between(me, other.id);
        int size = integer(body, "NumberOfRecords") > 0 ? integer(body, "NumberOfRecords") : 20;
        int page = Math.max(1, integer(body, "PageNumber"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Message m = all.get(i);
            list.add(obj("Message", m.body, "MessageDate", DATE.format(m.at), "SenderId", m.from,
                    "SentByCustomer", m.from == me));
            if (m.to == me) {
                m.read = true;
            }
        }
        return obj("ErrorCode", OK, "SharedCustomerName", other.name(), "SharedCustomerImageUrl", other.imageUrl,
                "Messages", list);
    }

    private int unread(int me, int from) {
        int n = 0;
        for (Message m : b.messages) {
            if (m.to == me && !m.read && (from == 0 || m.from == from)) {
                n++;
            }
        }
        return n;
    }

    private JsonElement unreadCount(JsonObject body) {
        int me = integer(body, "CustomerId");
        if (b.customer(me) == null) {
            return status(NOT_FOUND);
        }
        return obj("ErrorCode", OK, "TotalUnreadMessageCount", unread(me, 0));
    }

    /** People I have messages with (newest conversation first), then confirmed circle members. */
    private JsonElement conversations(JsonObject body) {
        int me = integer(body, "CustomerId");
        Set<Integer> people = new LinkedHashSet<>();
        for (int i = b.messages.size() - 1; i >= 0; i--) {
            Message m = b.messages.get(i);
            if (m.from == me || m.to == me) {
                people.add(m.from == me ? m.to : m.from);
            }
        }
        for (Circle c : b.circles) {
            if (c.state == Circle.CONFIRMED && (c.inviter == me || c.invitee == me)) {
                people.add(c.other(me));
            }
        }
        JsonArray out = new JsonArray();
        for (int id : people) {
            Customer other = b.customer(id);
            Circles.Match best = null;
            for (Route mine : b.routesOf(me)) {
                for (Route theirs : b.routesOf(id)) {
                    Routes.Overlap ov = Routes.overlap(mine, theirs);
                    if (ov != null && (best == null || ov.percent > best.overlap.percent)) {
                        best = new Circles.Match(mine, theirs, ov);
                    }
                }
            }
            out.add(obj("SharedCustomerId", id, "Name", other.name(), "ProfileImageURL", other.imageUrl,
                    "RouteName", best == null ? "" : best.mine.nickName,
                    "Overlap", best == null ? 0 : best.overlap.percent,
                    "Distance", best == null ? 0 : best.overlap.miles,
                    "TotalUnreadMessageCount", unread(me, id)));
        }
        return out;
    }
}
