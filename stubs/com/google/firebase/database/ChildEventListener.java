// Stand-in for the Firebase realtime database client (see FirebaseDatabase): the listener of a
// location's children.
package com.google.firebase.database;

public interface ChildEventListener {
    /** A child was added; previousChildName is the key before it, or null. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
