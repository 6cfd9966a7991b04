/* Stand-in for the STARFACE PBX: its value store, kept in memory per scope and key. */
package standin;

import de.vertico.starface.module.core.runtime.persistence.IPersister;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores values in memory, keyed by the scope and key as a two-element list.
 */
public class MemoryPersister implements IPersister {

    private final Map<List<String>, Object> values = Collections.synchronizedMap(new HashMap<List<String>, Object>());

    @Override
    public Object getValue(String scope, String key) {
        return values.get(Arrays.asList(scope, key));
    }

    @Override
    public void setValue(String scope, List<String> keys, Object value) {
        for (String key : keys) {
            values.put(Arrays.asList(scope, key), value);
        }
    }

    @Override
    public void deleteValues(String scope, String key) {
        values.remove(Arrays.asList(scope, key));
    }
}
