// Stand-in for the Firebase realtime database client (see FirebaseDatabase): the listener of a
// location's children.
package com.google.firebase.database;

public interface ChildEventListener {
    /** A child was added; previousChildName is the key before it, or null. */
    void a(DataSnapshot snapshot, String previousChildName);

    /** A child changed. */
    void b(DataSnapshot snapshot, String previousChildName);

    /** A child moved. */
    void c(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
