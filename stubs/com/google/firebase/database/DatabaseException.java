/*
 * Stand-in for Firebase Realtime Database's exception (see DatabaseError in this folder).
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
