/* Stand-in for the STARFACE API: marks a module function's part for the module runtime. */
package de.vertico.starface.module.core.runtime.annotations;

import de.vertico.starface.module.core.model.VariableType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OutputVar {

    VariableType type();
}
