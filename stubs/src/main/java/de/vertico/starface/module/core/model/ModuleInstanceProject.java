/* Stand-in for the STARFACE API: an editable copy of a module instance. */
package de.vertico.starface.module.core.model;

public class ModuleInstanceProject extends ModuleInstance {

    public ModuleInstanceProject(String id) {
        super(id);
    }
}
