// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataType), written from this project's callers.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitiveType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();
}

record PrimitiveType<T>(Class<T> type) implements PersistentDataType<T, T> {
    @Override
    public Class<T> getPrimitiveType() {
        return type;
    }

    @Override
    public Class<T> getComplexType() {
        return type;
    }
}
