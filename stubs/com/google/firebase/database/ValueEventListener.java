// Stand-in for Firebase Realtime Database: serves a JSON tree from a local file. Not the real library.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
