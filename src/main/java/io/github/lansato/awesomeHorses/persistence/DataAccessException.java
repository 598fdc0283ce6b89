/*
 * Unchecked exception carrying a persistence failure's message together with its underlying cause.
 */
package io.github.lansato.awesomeHorses.persistence;

public class DataAccessException extends RuntimeException {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
