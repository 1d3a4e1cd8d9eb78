// Stand-in for Firebase Realtime Database: serves a JSON tree from a local file. Not the real library.
package com.google.firebase.database;

/**
 * Lacks getReference(path), which the real class has.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(new java.util.ArrayList<String>());
    }
}
