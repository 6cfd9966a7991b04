/* Stand-in for the STARFACE API: the PBX's mail settings. */
package de.starface.core.component.utils;

public class MailComponent {

    private final String senderEmailAddress;

    public MailComponent(String senderEmailAddress) {
        this.senderEmailAddress = senderEmailAddress;
    }

    public String getSenderEmailAddress() {
        return senderEmailAddress;
    }
}
