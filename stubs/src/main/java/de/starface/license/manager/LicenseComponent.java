/* Stand-in for the STARFACE API: the licence manager, standing in for a licence server. It never
 * reports a server licence, and nothing can set one. */
package de.starface.license.manager;

import de.starface.license.manager.jpa.v3.License;

public class LicenseComponent {

    /**
     * @return always null: this PBX has no server licence
     */
    public License getServerLicense() {
        return null;
    }
}
