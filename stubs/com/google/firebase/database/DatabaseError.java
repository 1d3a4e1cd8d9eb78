// Stand-in for Firebase Realtime Database: serves a JSON tree from a local file. Not the real library.
package com.google.firebase.database;

/**
 * No getMessage or getCode, unlike the real class.
 */
public class DatabaseError {
    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
