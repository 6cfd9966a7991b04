/* Stand-in for the STARFACE API: the mail function. It logs the mail instead of sending it. */
package de.vertico.starface.module.core.runtime.functions.net;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.util.List;

public class Email implements IBaseExecutable {

    public List<Object> attachments;
    public String to;
    public String fromName;
    public String subject;
    public String text;
    public boolean successful;

    @Override
    public void execute(IRuntimeEnvironment context) {
        context.getLog().info("Email to " + to + " from " + fromName + " subject '" + subject + "': " + text);
        successful = to != null && !to.isEmpty();
    }
}
