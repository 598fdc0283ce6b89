package io.github.lansato.awesomeHorses.persistence;

/** The database backend used for persistence. */
public enum StorageType {
    /** Embedded SQLite file. */
    SQLITE,
    /** MySQL database. */
    MYSQL
}
