/* Stand-in for the STARFACE API: the registry of module instances. */
package de.vertico.starface.module.core;

import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;

import java.util.HashMap;
import java.util.Map;

public class ModuleRegistry {

    private final Map<String, ModuleInstance> instances = new HashMap<>();

    public void register(ModuleInstance instance) {
        instances.put(instance.getId(), instance);
    }

    /**
     * @return an editable copy of the instance; changes to it take effect through updateModuleInstance
     */
    public ModuleInstanceProject getInstance4Edit(String id) {
        ModuleInstanceProject copy = new ModuleInstanceProject(id);
        copy.setDisabled(instances.get(id).getDisabled());
        return copy;
    }

    public void activateModuleInstance(ModuleInstanceProject instance, boolean active) {
        instance.setDisabled(!active);
    }

    public void updateModuleInstance(ModuleInstanceProject instance) {
        instances.get(instance.getId()).setDisabled(instance.getDisabled());
    }
}
