/* Stand-in for the STARFACE API: who may call a module function. */
package de.vertico.starface.module.core.model;

public enum Visibility {
    Private
}
