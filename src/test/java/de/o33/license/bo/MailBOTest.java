/*
 * Tests the expiry-warning and all-clear mails. These go out on a thread of their own, so they are
 * checked with await. The flag read through PersistenceBO is expected to limit the warning to one
 * mail until a renewed licence clears it.
 */
package de.o33.license.bo;

import static de.o33.license.TestLicenses.await;
import static de.o33.license.TestLicenses.count;
import static de.o33.license.TestLicenses.encrypt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.threeten.bp.ZonedDateTime;

import standin.StandInPbx;

public class MailBOTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void warnsOnceBeforeExpiryAndSendsTheAllClearWhenRenewed() throws Exception {
        StandInPbx pbx = new StandInPbx(folder.getRoot(), Arrays.asList("admin@pbx.invalid"));
        PersistenceBO persistenceBO = new PersistenceBO(pbx);
        // This expiry is three days ahead, yet the subject expected below says 2 days.
        String expiring = encrypt(folder.getRoot(), "validUntil;" + ZonedDateTime.now().plusDays(3) + "\n").getPath();

        new LicenseFileBO(pbx, expiring);
        assertTrue(await(pbx, "Email to admin@pbx.invalid from pbx@pbx.invalid subject 'Licensed module: Ihre Produktlizenz läuft in 2 Tagen aus'"));
        assertNotNull(persistenceBO.getWarningMailBeenSend());

        // Loading the same expiring file again is expected to send no second warning while the
        // flag is set.
        new LicenseFileBO(pbx, expiring);
        assertEquals(1, count(pbx, "License is about to expire"));

        // A licence valid for a year is expected to send the all-clear mail and clear the flag.
        new LicenseFileBO(pbx, encrypt(folder.getRoot(), "validUntil;" + ZonedDateTime.now().plusYears(1) + "\n").getPath());
        assertTrue(await(pbx, "subject 'Licensed module: Ihre Produktlizenz konnte wieder bestätigt werden'"));
        assertNull(persistenceBO.getWarningMailBeenSend());
    }

    @Test
    public void mailWithoutAdminAddressIsLoggedAsFailure() throws Exception {
        StandInPbx pbx = new StandInPbx(folder.getRoot(), Collections.<String>emptyList());

        new MailBO(pbx, new PersistenceBO(pbx)).sendAllClearMail();
        // With no admin address the recipient is empty, hence the two spaces after "Mail to". The
        // Email stub reports failure for an empty recipient.
        assertTrue(await(pbx, "Mail to  subject 'Licensed module: Ihre Produktlizenz konnte wieder bestätigt werden' could not been send."));
    }
}
