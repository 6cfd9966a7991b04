/* Stand-in for the STARFACE PBX, the host that can't be had here. It sets up a module with one
 * instance, three person accounts, the admins' mail addresses, a sender address, the in-memory
 * persister, a resource folder and the PBX's components; its main runs a module function as the
 * module runtime does. */
package standin;

import de.starface.core.component.utils.MailComponent;
import de.starface.license.manager.LicenseComponent;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.ComponentProvider;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.InvocationInfo;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.module.core.runtime.persistence.IPersister;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class StandInPbx implements IRuntimeEnvironment, ComponentProvider {

    /**
     * Every line logged, in order, for tests that read the log.
     */
    public final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());

    private final Log log = new SimpleLog("module") {
        @Override
        protected void write(StringBuffer buffer) {
            logLines.add(buffer.toString());
            super.write(buffer);
        }
    };
    private final InvocationInfo invocationInfo = new InvocationInfo(
            new Module("Licensed module", "Module vendor"), new ModuleInstance("instance-1"));
    private final IPersister persister = new MemoryPersister();
    private final Map<Class<?>, Object> components = new HashMap<>();
    private final File resourceFolder;

    /**
     * @param resourceFolder     the module's resource folder
     * @param adminMailAddresses the mail addresses of the PBX's admins
     */
    public StandInPbx(File resourceFolder, List<String> adminMailAddresses) {
        this.resourceFolder = resourceFolder;
        ModuleRegistry registry = new ModuleRegistry();
        registry.register(invocationInfo.getModuleInstance());
        components.put(ModuleRegistry.class, registry);
        components.put(MailComponent.class, new MailComponent("pbx@pbx.invalid"));
        components.put(PersonAndAccountHandler.class, new PersonAndAccountHandler(
                Arrays.asList("alice", "bob", "carol"), adminMailAddresses));
        components.put(LicenseComponent.class, new LicenseComponent());
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public InvocationInfo getInvocationInfo() {
        return invocationInfo;
    }

    @Override
    public ComponentProvider provider() {
        return this;
    }

    @Override
    public Object fetch(Class<?> type) {
        return components.get(type);
    }

    @Override
    public IPersister getPersister() {
        return persister;
    }

    @Override
    public File findResourceFile(String name) {
        File file = new File(resourceFolder, name);
        return file.isFile() ? file : null;
    }

    /**
     * Runs a module function as the module runtime does, with the current folder as the module's
     * resource folder, and prints its outputs and whether the module instance is now disabled.
     *
     * @param args the function's class name, then its inputs as name=value
     */
    public static void main(String[] args) throws Exception {
        StandInPbx pbx = new StandInPbx(new File("."), Arrays.asList("admin@pbx.invalid"));
        Object function = Class.forName(args[0]).newInstance();
        for (int i = 1; i < args.length; i++) {
            String[] input = args[i].split("=", 2);
            Field field = function.getClass().getField(input[0]);
            if (!field.isAnnotationPresent(InputVar.class)) {
                throw new IllegalArgumentException(input[0] + " is not an input of " + args[0]);
            }
            field.set(function, input[1]);
        }
        ((IBaseExecutable) function).execute(pbx);
        for (Field field : function.getClass().getFields()) {
            if (field.isAnnotationPresent(OutputVar.class)) {
                System.out.println(field.getName() + " = " + field.get(function));
            }
        }
        System.out.println("module instance disabled: " + pbx.getInvocationInfo().getModuleInstance().getDisabled());
        // MailBO sends on threads of its own that never end: give queued mails a moment.
        Thread.sleep(1000);
        System.exit(0);
    }
}
