/* Stand-in for the STARFACE API: a module function. */
package de.vertico.starface.module.core.runtime;

public interface IBaseExecutable {

    void execute(IRuntimeEnvironment context) throws Exception;
}
