/*
 * Stands in for the e-mail the back end sends (verification codes, password resets): the mails
 * are kept in memory so that a test can read them, e.g. StubServer.mailbox().lastCodeFor(email).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Mailbox {

    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;
        /** The code or temporary password the mail carries. */
        public final String code;

        Mail(String to, String subject, String body, String code) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.code = code;
        }
    }

    private final List<Mail> mails = new ArrayList<>();

    synchronized void send(String to, String subject, String body, String code) {
        mails.add(new Mail(to, subject, body, code));
    }

    public synchronized List<Mail> mailsTo(String email) {
        List<Mail> list = new ArrayList<>();
        for (Mail m : mails) {
            if (m.to.equalsIgnoreCase(email)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The code in the newest mail to this address, or null when none was sent. */
    public synchronized String lastCodeFor(String email) {
        List<Mail> list = mailsTo(email);
        return list.isEmpty() ? null : list.get(list.size() - 1).code;
    }

    public synchronized void clear() {
        mails.clear();
    }
}
