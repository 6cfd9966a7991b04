package de.o33.license.bo;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.functions.db.ScopedDbFunction;
import de.vertico.starface.module.core.runtime.persistence.IPersister;
import de.vertico.starface.module.core.runtime.persistence.PersistenceException;

import java.util.Collections;

import org.threeten.bp.ZonedDateTime;

/**
 * Manage persistence values
 */
public class PersistenceBO extends ScopedDbFunction {

    // Persistence key to detect if a warning mail was already sent
    private static final String WARNING_MAIL_SEND_DB_FIELD = "___WARNING_MAIL_SEND";

    /**
     * Values are stored in the "Module" scope built by the inherited createScope for this runtime
     * context.
     */
    private static final String SCOPE = "Module";

    private final IRuntimeEnvironment context;
    private final IPersister persister;

    public PersistenceBO(IRuntimeEnvironment context) {
        this.context = context;
        this.persister = context.getPersister();
    }

    /**
     * Does nothing. The class extends ScopedDbFunction to use its createScope.
     */
    @Override
    public void execute(IRuntimeEnvironment context) {
    }

    /**
     * Check if an expiration warning mail was already sent
     *
     * @return Last point of time where a warning mail was sent
     * @throws PersistenceException
     */
    public ZonedDateTime getWarningMailBeenSend() throws PersistenceException {
        Object storedValue = persister.getValue(createScope(SCOPE, context), WARNING_MAIL_SEND_DB_FIELD);

        if (storedValue != null) {
            // The value is read back as a String; it must be in the form ZonedDateTime.toString
            // writes in setWarningMailBeenSend, or parsing fails.
            return ZonedDateTime.parse((String) storedValue);
        } else {
            return null;
        }
    }

    /**
     * Set up persistence key for warning mail
     *
     * @param dateTime
     * @throws PersistenceException
     */
    public void setWarningMailBeenSend(ZonedDateTime dateTime) throws PersistenceException {
        // Stored as ZonedDateTime.toString so getWarningMailBeenSend can parse it back with
        // ZonedDateTime.parse.
        persister.setValue(createScope(SCOPE, context), Collections.singletonList(WARNING_MAIL_SEND_DB_FIELD), dateTime.toString());
    }

    /**
     * Unset persistence key of warning mail
     *
     * @throws PersistenceException
     */
    public void unsetWarningMailBeenSend() throws PersistenceException {
        // Called whenever the license is outside the warning window, whether or not a value is
        // stored.
        persister.deleteValues(createScope(SCOPE, context), WARNING_MAIL_SEND_DB_FIELD);
    }

}
