package de.o33.license.bo.validate.condition;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds when the license names no STARFACE version or the running one starts with it
 */
public class StarfaceVersionCondition implements Condition {

    private final String allowedStarfaceVersion;
    private final String starfaceVersion;

    /**
     * @param allowedStarfaceVersion Allowed STARFACE version, "6.7" allows 6.7.x
     */
    public StarfaceVersionCondition(String allowedStarfaceVersion) {
        this.allowedStarfaceVersion = allowedStarfaceVersion;
        // The STARFACE runtime's manifest carries the running version; null when it is unknown.
        this.starfaceVersion = IRuntimeEnvironment.class.getPackage().getImplementationVersion();
    }

    @Override
    public boolean isValid() {
        return StringUtils.isBlank(allowedStarfaceVersion)
                || (starfaceVersion != null && starfaceVersion.startsWith(allowedStarfaceVersion));
    }

    @Override
    public String getError() {
        return "This license is for STARFACE " + allowedStarfaceVersion
                + ", but this STARFACE is version " + starfaceVersion + ".";
    }
}
