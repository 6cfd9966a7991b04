/*
 * Module function that checks a license file and disables its own module instance when the check
 * does not pass. execute takes a license resource name and a product number variable name, builds
 * a LicenseFileBO from the resolved file, and sets the success output only when it validates. A
 * missing file or any exception leaves success false. Any failed outcome then calls deactivate,
 * which uses the instance and registry captured at the start of execute.
 */
package de.o33.license.module;

import de.o33.license.bo.LicenseFileBO;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.module.core.runtime.persistence.PersistenceException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.local.bouncycastle.openpgp.PGPException;

@Function(visibility = Visibility.Private)
public class Determine implements IBaseExecutable {

    private Log log;

    private IRuntimeEnvironment context;
    private ModuleInstance thisInstance;
    private ModuleRegistry moduleRegistry;

    @InputVar(type = VariableType.FILE_RESOURCE)
    public String license;

    @InputVar(type = VariableType.STRING)
    public String productNumberVarName;

    @OutputVar(type = VariableType.BOOLEAN)
    public boolean success = false;

    @Override
    public void execute(IRuntimeEnvironment context) {
        // These fields must be set before the try block, because deactivate relies on thisInstance
        // and moduleRegistry.
        this.context = context;
        this.log = context.getLog();
        this.thisInstance = context.getInvocationInfo().getModuleInstance();
        this.moduleRegistry = (ModuleRegistry) context.provider().fetch(ModuleRegistry.class);

        // Catch order matters: the specific exceptions get their own log messages before the
        // general Exception handler catches the rest.
        try {
            File path = context.findResourceFile(license);
            if (path != null) {
                LicenseFileBO bo = new LicenseFileBO(context, path.getPath(), productNumberVarName);
                if (!bo.isValid()) {
                    bo.printInvalidReasons(log);
                } else {
                    success = true;
                }
            } else {
                log.error("\nMissing license.\n");
            }
        } catch (IOException ex) {
            log.error("\nError reading license.\n");
        } catch (PGPException ex) {
            log.error("\nLicense file tampered.\n");
        } catch (PersistenceException ex) {
            log.error("\nError persisting license data.\n");
        } catch (Exception ex) {
            log.error("\nError in module.\n");
        }
        if (!success) {
            deactivate();
        }
    }

    private void deactivate() {
        try {
            // Skips instances that are already disabled. Otherwise it edits a copy of the
            // instance, switches it inactive, waits 100 ms and then saves it through
            // updateModuleInstance. Failures here are ignored.
            if (!thisInstance.getDisabled()) {
                ModuleInstanceProject editableInstance = moduleRegistry.getInstance4Edit(thisInstance.getId());
                moduleRegistry.activateModuleInstance(editableInstance, false);
                Thread.sleep(100);
                moduleRegistry.updateModuleInstance(editableInstance);
            }
        } catch (Exception ex) {
        }
    }
}
