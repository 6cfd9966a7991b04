/*
 * Treats a license as expired once the current time reaches a fixed end instant, and reports that
 * end date in its error text.
 */
package de.o33.license.bo.validate.condition;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class ExpirationDateCondition implements Condition {

    private final int numAccounts;
    private final ZonedDateTime validUntil;

    public ExpirationDateCondition(IRuntimeEnvironment context, ZonedDateTime validUntil) {
        this.validUntil = validUntil;
        this.numAccounts = ((PersonAndAccountHandler) context.provider()
                .fetch(PersonAndAccountHandler.class))
                .getLocalAccounts(PersonAndAccountHandler.AccountType.PERSON)
                .size();
    }

    @Override
    public boolean isValid() {
        // The comparison is strictly before, so at the exact end instant the license already
        // counts as expired.
        return ZonedDateTime.now().isBefore(validUntil);
    }

    @Override
    public String getError() {
        // The pattern yields the full weekday name, abbreviated month and two-digit day, without a
        // year.
        return "This license exceeds"
                + " its expiration date. It was valid until "
                + DateTimeFormatter.ofPattern("EEEE MMM dd")
                        .format(validUntil) + ".";
    }
}
