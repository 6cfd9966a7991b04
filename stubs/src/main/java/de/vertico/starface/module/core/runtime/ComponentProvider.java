/* Stand-in for the STARFACE API: hands out the PBX's components. */
package de.vertico.starface.module.core.runtime;

public interface ComponentProvider {

    /**
     * @return the component that the host registered for that class, or null
     */
    Object fetch(Class<?> type);
}
