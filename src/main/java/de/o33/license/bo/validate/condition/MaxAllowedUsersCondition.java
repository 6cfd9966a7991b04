package de.o33.license.bo.validate.condition;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

/**
 * Holds when the PBX has no more person accounts than the license allows
 */
public class MaxAllowedUsersCondition implements Condition {

    private final int numAccounts;
    private final Integer maxAllowedUser;

    /**
     * @param context        Current runtime environment
     * @param maxAllowedUser Maximum of users, or null for no maximum
     */
    public MaxAllowedUsersCondition(IRuntimeEnvironment context, Integer maxAllowedUser) {
        this.maxAllowedUser = maxAllowedUser;
        this.numAccounts = ((PersonAndAccountHandler) context.provider()
                .fetch(PersonAndAccountHandler.class))
                .getLocalAccounts(PersonAndAccountHandler.AccountType.PERSON)
                .size();
    }

    @Override
    public boolean isValid() {
        return maxAllowedUser == null || numAccounts <= maxAllowedUser;
    }

    @Override
    public String getError() {
        return "This license allows " + maxAllowedUser
                + " users, but this STARFACE has " + numAccounts + ".";
    }
}
