/* Stand-in for the STARFACE API: the types of a module function's variables. */
package de.vertico.starface.module.core.model;

public enum VariableType {
    FILE_RESOURCE, STRING, BOOLEAN
}
