/* Stand-in for the STARFACE API: the PBX's accounts and admins. */
package de.vertico.starface.persistence.connector;

import java.util.List;

/**
 * Returns the lists it was built with; getLocalAccounts ignores its type.
 */
public class PersonAndAccountHandler {

    public enum AccountType {
        PERSON
    }

    private final List<String> personAccounts;
    private final List<String> adminMailAddresses;

    public PersonAndAccountHandler(List<String> personAccounts, List<String> adminMailAddresses) {
        this.personAccounts = personAccounts;
        this.adminMailAddresses = adminMailAddresses;
    }

    public List<String> getLocalAccounts(AccountType type) {
        return personAccounts;
    }

    public List<String> getAdminMailAdresses() {
        return adminMailAddresses;
    }
}
