/* Stand-in for the STARFACE API: the module's value store. */
package de.vertico.starface.module.core.runtime.persistence;

import java.util.List;

public interface IPersister {

    /**
     * @return the value stored under that key, or null
     */
    Object getValue(String scope, String key) throws PersistenceException;

    /**
     * Stores the value under each of the keys.
     */
    void setValue(String scope, List<String> keys, Object value) throws PersistenceException;

    void deleteValues(String scope, String key) throws PersistenceException;
}
