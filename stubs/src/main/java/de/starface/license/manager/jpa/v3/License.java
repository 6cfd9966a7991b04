/* Stand-in for the STARFACE API: a server licence. */
package de.starface.license.manager.jpa.v3;

public interface License {

    String getLicenseKey();
}
