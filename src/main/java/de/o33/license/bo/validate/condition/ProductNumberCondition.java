package de.o33.license.bo.validate.condition;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds when the license names a product number and, if one is expected, the expected one
 */
public class ProductNumberCondition implements Condition {

    private final String expectedProductNumber;
    private final String licenseProductNumber;

    /**
     * Checks the product number of the license file alone
     *
     * @param context       Current runtime environment
     * @param productNumber Product number of the license file
     */
    public ProductNumberCondition(IRuntimeEnvironment context, String productNumber) {
        this(context, null, productNumber);
    }

    /**
     * Checks that the license file is for the expected product number
     *
     * @param context               Current runtime environment
     * @param expectedProductNumber Product number the module expects
     * @param licenseProductNumber  Product number of the license file
     */
    public ProductNumberCondition(IRuntimeEnvironment context, String expectedProductNumber, String licenseProductNumber) {
        this.expectedProductNumber = expectedProductNumber;
        this.licenseProductNumber = licenseProductNumber;
    }

    @Override
    public boolean isValid() {
        return StringUtils.isNotBlank(licenseProductNumber)
                && (expectedProductNumber == null || expectedProductNumber.equals(licenseProductNumber));
    }

    @Override
    public String getError() {
        if (expectedProductNumber == null) {
            return "This license has no product number.";
        }
        return "This license is for product number " + licenseProductNumber
                + ", not for " + expectedProductNumber + ".";
    }
}
