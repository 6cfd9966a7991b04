/*
 * Builds German-language licence notification mails and sends them to every admin address the
 * PersonAndAccountHandler reports, using the MailComponent's sender address. Both public methods
 * take the module name and vendor from the current invocation info to fill in subject and body,
 * then hand off to sendMail. sendMail queues the delivery on a single background thread, so
 * callers return before the mail is sent and delivery errors are only logged. The expiration path
 * also stores the current time as a warning-sent marker through the shared PersistenceBO; the
 * all-clear path leaves that marker to its caller.
 */
package de.o33.license.bo;

import de.starface.core.component.utils.MailComponent;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.functions.net.Email;
import de.vertico.starface.module.core.runtime.persistence.PersistenceException;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Class to handle generating and sending of all messages
 */
public class MailBO {

    private IRuntimeEnvironment context;
    private Log log;
    private PersistenceBO persistenceBO;
    /**
     * Each MailBO instance creates its own single-thread executor, so mails queued through one
     * instance are delivered one at a time in the order they were submitted.
     */
    private ExecutorService exe;

    public MailBO(IRuntimeEnvironment context, PersistenceBO persistenceBO) {
        this.context = context;
        this.log = context.getLog();
        this.persistenceBO = persistenceBO;
        this.exe = Executors.newSingleThreadExecutor();
    }

    /**
     * Send an expiration warning mail to the admins and remember when it was sent
     *
     * @param validUntil    Expiration date
     * @throws PersistenceException
     */
    public void sendExpirationWarning(ZonedDateTime validUntil) throws PersistenceException {
        log.warn("License is about to expire. Send a warning mail to admins.");

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        // Counts whole days between now and the expiry, truncated, so an expiry 5.7 days away
        // gives 5; the result is negative if the expiry has already passed.
        long days = ChronoUnit.DAYS.between(ZonedDateTime.now(), validUntil);

        String subject = module + ": Ihre Produktlizenz läuft in " + days + " Tagen aus";

        String msg = "Guten Tag,\n\n" +
                "Ihre Produktlizenz ist noch bis zum " + formatter.format(validUntil) +
                " gültig. Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung um die Lizensierung zu verlängern. " +
                "Wenn die Lizensierung nicht verlängert wird, wird das Produkt \"" + module + "\" in acht Tagen seine Funktion einstellen.\n\n" +
                "Dies ist eine automatisch generierte Warnung von Ihrer STARFACE. Bitte antworten Sie nicht auf diese E-Mail. Bei Fragen oder Schwierigkeiten wenden Sie sich bitte ebenfalls an Ihren betreuenden STARFACE-Partner.\n\n" +
                "Ihr Team von " + vendor;

        // Besides sending, sendWarning stores the current time as the warning-sent marker, which
        // later runs read to avoid repeating the warning.
        sendWarning(subject, msg);
    }

    /**
     * If a warning mail was sent before and the license verification is
     * successful this way we send a "all-clear" mail.
     */
    public void sendAllClearMail() {
        log.info("License found again. Send all-clear mail to admins.");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();

        String subject = module + ": Ihre Produktlizenz konnte wieder bestätigt werden";
        String msg = "Guten Tag," +
                "\n\nIhre Produktlizenz konnte wieder bestätigt werden. Vorherige Warnung bezüglich der Deaktivierung des Moduls " +
                module + " sind somit hinfällig." +
                "\n\nDies ist eine automatisch generierte E-Mail von Ihrer STARFACE. " +
                "Bitte antworten Sie nicht auf diese E-Mail. " +
                "Bei Fragen oder Schwierigkeiten wenden Sie sich bitte ebenfalls an Ihren betreuenden STARFACE-Partner." +
                "\n\nIhr Team von " + vendor;
        MailComponent mailer = (MailComponent) context.provider().fetch(MailComponent.class);
        PersonAndAccountHandler pah = (PersonAndAccountHandler) context.provider().fetch(PersonAndAccountHandler.class);
        List<String> admins = pah.getAdminMailAdresses();
        // Unlike the warning path, no persistence marker is written here; removing the
        // warning-sent marker is left to the caller.
        sendMail(admins, mailer.getSenderEmailAddress(), subject, msg);
    }

    /**
     * Default method to send a warning mail
     *
     * @param subject   Subject
     * @param text      Message
     * @throws PersistenceException
     */
    private void sendWarning(String subject, String text) throws PersistenceException {
        MailComponent mailer = (MailComponent) context.provider().fetch(MailComponent.class);
        PersonAndAccountHandler pah = (PersonAndAccountHandler) context.provider().fetch(PersonAndAccountHandler.class);
        List<String> admins = pah.getAdminMailAdresses();
        sendMail(admins, mailer.getSenderEmailAddress(), subject, text);
        // The marker is written as soon as the mail is queued, not after delivery, so a failed
        // delivery still counts as sent and the warning is not repeated on later runs.
        persistenceBO.setWarningMailBeenSend(ZonedDateTime.now());
    }

    /**
     * Send e-mail to one or multiple target addresses with given subject and text
     *
     * @param toList Target
     * @param fromName Sender
     * @param subject Subject
     * @param message Message
     */
    private void sendMail(final List<String> toList, final String fromName, final String subject, final String message) {

        // The task runs on the executor thread, so this method returns immediately; any exception
        // inside the task is caught and logged there and never reaches the caller.
        exe.execute(new Runnable() {
            @Override
            public void run() {
                Email email = new Email();
                email.attachments = new ArrayList<>(0);
                // Joins the recipients with semicolons and no leading separator, so [a, b, c]
                // becomes "a;b;c"; an empty admin list gives an empty recipient string.
                StringBuilder toSb = new StringBuilder();
                boolean first = true;
                for (String to : toList) {
                    if (first) {
                        first = false;
                    } else {
                        toSb.append(";");
                    }
                    toSb.append(to);
                }
                email.to = toSb.toString();
                email.fromName = fromName;
                email.subject = subject;
                email.text = message;

                try {
                    email.execute(context);
                    // Email signals failure through its successful flag instead of throwing, so
                    // the flag is turned into an exception to share the single logging path in the
                    // catch block.
                    if (!email.successful) {
                        throw new Exception("Function returned success = false");
                    }
                } catch (Exception e) {
                    log.error("Mail to " + email.to + " subject '" + email.subject + "' could not been send.", e);
                }
            }
        });
    }

}
