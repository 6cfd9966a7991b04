/* Stand-in for the STARFACE API: a failure of the module's value store. */
package de.vertico.starface.module.core.runtime.persistence;

public class PersistenceException extends Exception {
}
