/*
 * Checks each Condition on its own. The expectations rely on the PBX having three person accounts,
 * the runtime reporting STARFACE 6.7.3 and no server licence being registered.
 */
package de.o33.license.bo.validate.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.threeten.bp.ZonedDateTime;

import standin.StandInPbx;

public class ConditionsTest {

    private final StandInPbx pbx = new StandInPbx(new File("."), Arrays.asList("admin@pbx.invalid"));

    @Test
    public void expirationDate() {
        assertTrue(new ExpirationDateCondition(pbx, ZonedDateTime.now().plusDays(1)).isValid());
        // One second in the past must already fail, while one day ahead passes.
        assertFalse(new ExpirationDateCondition(pbx, ZonedDateTime.now().minusSeconds(1)).isValid());
    }

    @Test
    public void maxAllowedUsers() {
        // null means no limit. 3 passes because the check is numAccounts <= max, and 3 <= 3.
        assertTrue(new MaxAllowedUsersCondition(pbx, null).isValid());
        assertTrue(new MaxAllowedUsersCondition(pbx, 3).isValid());
        Condition tooMany = new MaxAllowedUsersCondition(pbx, 2);
        assertFalse(tooMany.isValid());
        assertEquals("This license allows 2 users, but this STARFACE has 3.", tooMany.getError());
    }

    @Test
    public void starfaceVersion() {
        // A blank allowed version allows any. "6.7" passes because "6.7.3" starts with it, and "7"
        // fails because it does not.
        assertTrue(new StarfaceVersionCondition("").isValid());
        assertTrue(new StarfaceVersionCondition("6.7").isValid());
        Condition other = new StarfaceVersionCondition("7");
        assertFalse(other.isValid());
        assertEquals("This license is for STARFACE 7, but this STARFACE is version 6.7.3.", other.getError());
    }

    @Test
    public void productNumber() {
        // The two-argument form only checks that the number is not blank, so " " fails.
        assertTrue(new ProductNumberCondition(pbx, "4711").isValid());
        assertFalse(new ProductNumberCondition(pbx, " ").isValid());
        assertTrue(new ProductNumberCondition(pbx, "4711", "4711").isValid());
        Condition other = new ProductNumberCondition(pbx, "4711", "4712");
        assertFalse(other.isValid());
        assertEquals("This license is for product number 4712, not for 4711.", other.getError());
    }

    @Test
    public void serverLicenseIsRefusedWithoutOne() {
        // LicenseComponent in the stubs always returns null from getServerLicense, so any key is
        // refused.
        Condition condition = new StarfaceServerLicenseCondition(pbx, "ABCD-1234");
        assertFalse(condition.isValid());
        assertEquals("This license is not registered for this STARFACE Server License", condition.getError());
    }
}
