/* Stand-in for the STARFACE API: a function that keeps values in a scope of its module instance. */
package de.vertico.starface.module.core.runtime.functions.db;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

public abstract class ScopedDbFunction implements IBaseExecutable {

    /**
     * @return the scope of that name for the module instance of the context
     */
    protected String createScope(String scope, IRuntimeEnvironment context) {
        return scope + "/" + context.getInvocationInfo().getModuleInstance().getId();
    }
}
