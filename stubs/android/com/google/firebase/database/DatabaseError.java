/*
 * Stand-in for Firebase Realtime Database's DatabaseError: why a read failed (HTTP or parse
 * failure).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
