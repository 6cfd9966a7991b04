/*
 * Checks that the PBX's registered server license key matches the key a license was issued for,
 * fetching the license component from the runtime on each isValid call. A missing component or
 * server license fails without changing the message, while any exception switches the error text
 * returned by getError.
 */
package de.o33.license.bo.validate.condition;

import de.starface.license.manager.LicenseComponent;
import de.starface.license.manager.jpa.v3.License;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

public class StarfaceServerLicenseCondition implements Condition {

    private final String serverLicenseKey;
    private IRuntimeEnvironment context;
    private String error = "This license is not registered for this STARFACE Server License";

    public StarfaceServerLicenseCondition(IRuntimeEnvironment context, String serverLicenseKey) {
        this.context = context;
        this.serverLicenseKey = serverLicenseKey;
    }

    @Override
    public boolean isValid() {
        try {
            LicenseComponent licenseComponent = (LicenseComponent) context.provider()
                    .fetch(LicenseComponent.class);
            if (licenseComponent == null) {
                return false;
            }
            License serverLicense = licenseComponent.getServerLicense();
            if (serverLicense == null) {
                return false;
            }
            String licenseKey = serverLicense.getLicenseKey();
            // Normalizes the given key by dropping dashes and lowercasing, so "AB-12-cd" compares
            // as "ab12cd"; the key read from the server license is compared unchanged.
            String keyWithoutDashes = serverLicenseKey.replaceAll("-", "");
            String normalizedKey = keyWithoutDashes.toLowerCase();
            return licenseKey.equals(normalizedKey);
        } catch (Exception ex) {
            // The replaced message stays for all later getError calls.
            error = "This STARFACE PBX is not licensed";
            return false;
        }
    }

    @Override
    public String getError() {
        return error;
    }
}
