/*
 * Runs the Determine module function on a licence file for product number 4711. The tests expect
 * success to be false and the reason to be logged once. For a failed check or a missing file, the
 * module instance is also expected to be disabled.
 */
package de.o33.license.module;

import static de.o33.license.TestLicenses.count;
import static de.o33.license.TestLicenses.encrypt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.threeten.bp.ZonedDateTime;

import standin.StandInPbx;

public class DetermineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInPbx pbx;

    @Before
    public void setUp() {
        pbx = new StandInPbx(folder.getRoot(), Arrays.asList("admin@pbx.invalid"));
    }

    /**
     * Only a file name is set, so the licence must be found in the folder given to StandInPbx.
     */
    private boolean determine(String license) {
        Determine determine = new Determine();
        determine.license = license;
        determine.productNumberVarName = "4711";
        determine.execute(pbx);
        return determine.success;
    }

    private boolean disabled() {
        return pbx.getInvocationInfo().getModuleInstance().getDisabled();
    }

    @Test
    public void soundLicenseFailsOnlyForTheMissingServerLicense() throws Exception {
        // Every field passes except the server licence key, since no server licence is ever
        // reported here. A single failure gives the singular "There is an issue" summary.
        File file = encrypt(folder.getRoot(), "productNumber;4711\nvalidUntil;" + ZonedDateTime.now().plusYears(1)
                + "\nallowedStarfaceVersion;6.7\nserverLicenseKey;ABCD-1234\nmaxAllowedUser;10\n");

        assertFalse(determine(file.getName()));
        assertEquals(1, count(pbx, "There is an issue with your license"));
        assertEquals(1, count(pbx, "This license is not registered for this STARFACE Server License"));
        assertTrue(disabled());
    }

    @Test
    public void missingLicenseFileDisablesTheInstance() {
        // No file of this name exists in the temporary folder.
        assertFalse(determine("missing.gpg"));
        assertEquals(1, count(pbx, "Missing license."));
        assertTrue(disabled());
    }

    @Test
    public void tamperedLicenseFileIsReported() throws Exception {
        File file = encrypt(folder.getRoot(), "productNumber;4711\n");
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Flipping one bit ten bytes before the end changes the encrypted data. DecryptBO reads
        // and checks all of that data before parsing it, and the test expects the tampering
        // message.
        bytes[bytes.length - 10] ^= 1;
        Files.write(file.toPath(), bytes);

        assertFalse(determine(file.getName()));
        assertEquals(1, count(pbx, "License file tampered."));
    }
}
