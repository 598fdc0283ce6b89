// Stand-in server: a persistent data container, keyed by "namespace:key".
package standin;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInDataContainer implements PersistentDataContainer, Serializable {
    private final LinkedHashMap<String, Serializable> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key.toString(), (Serializable) value);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key.toString());
        // A stored value of another type gives null here, while Bukkit throws an
        // IllegalArgumentException for it.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public Map<String, Serializable> values() {
        return values;
    }

    StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInDataContainer d && values.equals(d.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
