/*
 * Tests reading a decrypted licence, a text of "key;value" lines, into its fields, and turning
 * failed conditions into one message and one log summary. Each test encrypts its licence text into
 * the temporary folder that StandInPbx is also given.
 */
package de.o33.license.bo;

import static de.o33.license.TestLicenses.count;
import static de.o33.license.TestLicenses.encrypt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.threeten.bp.ZonedDateTime;

import standin.StandInPbx;

public class LicenseFileBOTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInPbx pbx;

    @Before
    public void setUp() {
        pbx = new StandInPbx(folder.getRoot(), Arrays.asList("admin@pbx.invalid"));
    }

    private String path(String text) throws Exception {
        return encrypt(folder.getRoot(), text).getPath();
    }

    @Test
    public void readsEachFieldOfTheLicense() throws Exception {
        LicenseFileBO bo = new LicenseFileBO(pbx, path("productNumber;4711\nvalidUntil;2030-01-31T12:00+01:00"
                + "\nallowedStarfaceVersion;6.7\nserverLicenseKey;ABCD-1234\nmaxAllowedUser;10\n"));

        assertEquals("4711", bo.getProductNumber());
        assertEquals(ZonedDateTime.parse("2030-01-31T12:00+01:00"), bo.getValidUntil());
        assertEquals("6.7", bo.getAllowedStarfaceVersion());
        assertEquals("ABCD-1234", bo.getServerLicenseKey());
        assertEquals(Integer.valueOf(10), bo.getMaxAllowedUser());
    }

    @Test
    public void failingConditionsAreJoinedAndCounted() throws Exception {
        // Only two conditions fail here: the PBX is expected to have three person accounts against
        // a limit of 2, and no server licence is registered. The product number, the expiry a year
        // ahead and version 6.7 all pass.
        LicenseFileBO bo = new LicenseFileBO(pbx, path("productNumber;4711\nvalidUntil;"
                + ZonedDateTime.now().plusYears(1) + "\nallowedStarfaceVersion;6.7\nmaxAllowedUser;2\n"));

        assertFalse(bo.isValid());
        // Reasons are joined by the platform line separator followed by " - ", so the first reason
        // carries no dash.
        assertEquals("This license allows 2 users, but this STARFACE has 3." + System.getProperty("line.separator")
                + " - This license is not registered for this STARFACE Server License", bo.getInvalidReason());
        bo.printInvalidReasons(pbx.getLog());
        // Printing the reasons is expected to log the summary line exactly once.
        assertEquals(1, count(pbx, "There are 2 issue with your license"));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void lineWithoutSemicolonFails() throws Exception {
        // A line without ';' has no value part, and the test expects the constructor to fail with
        // ArrayIndexOutOfBoundsException.
        new LicenseFileBO(pbx, path("productNumber 4711\n"));
    }

    @Test
    public void expectedProductNumberReplacesTheFileOnlyCheck() throws Exception {
        String path = path("validUntil;" + ZonedDateTime.now().plusYears(1) + "\n");

        // An empty expected product number is expected to act like none, so only the file-only
        // check runs.
        String fileOnly = new LicenseFileBO(pbx, path, "").getInvalidReason();
        assertTrue(fileOnly.contains("This license has no product number."));

        String expected = new LicenseFileBO(pbx, path, "4711").getInvalidReason();
        // With an expected number, getError concatenates the licence's missing number, hence
        // "null" in the text.
        assertTrue(expected.contains("This license is for product number null, not for 4711."));
        assertFalse(expected.contains("This license has no product number."));
    }
}
