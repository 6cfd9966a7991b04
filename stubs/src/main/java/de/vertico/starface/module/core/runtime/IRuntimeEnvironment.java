/* Stand-in for the STARFACE API: what the module runtime hands a module function. */
package de.vertico.starface.module.core.runtime;

import de.vertico.starface.module.core.runtime.persistence.IPersister;

import java.io.File;

import org.apache.commons.logging.Log;

public interface IRuntimeEnvironment {

    Log getLog();

    InvocationInfo getInvocationInfo();

    ComponentProvider provider();

    IPersister getPersister();

    /**
     * @return the file of that name in the module's resource folder, or null when there is none
     */
    File findResourceFile(String name);
}
