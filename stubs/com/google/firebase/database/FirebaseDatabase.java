// Stand-in for the Firebase realtime database client, which is not served here: a small working
// replacement that reads the database as a JSON tree (the shape of a database export) from the file
// named by the system property firebase.database.file. Only the members the app calls, under the
// names it calls them.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** A reference to the node at a slash-separated path. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
