/* Stand-in for the STARFACE API: a module. */
package de.vertico.starface.module.core.model;

/**
 * Holds a fixed name and vendor.
 */
public class Module {

    private final String name;
    private final String vendor;

    public Module(String name, String vendor) {
        this.name = name;
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }
}
