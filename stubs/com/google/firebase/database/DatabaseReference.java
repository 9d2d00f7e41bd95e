// Stand-in for the Firebase realtime database client (see FirebaseDatabase): a location in the
// JSON tree, and the query over its children.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    static final String FILE_PROPERTY = "firebase.database.file";

    private final String path;
    private final Set<ChildEventListener> listeners = new HashSet<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    /** The query over this location's children, in key order. */
    public DatabaseReference orderByKey() {
        return this;
    }

    /**
     * Registers a child listener. As the server would, child-added arrives for each child under the
     * path in key order, on the main thread after the caller returns, unless it is removed first; a
     * database that cannot be read reports onCancelled.
     */
    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                DataSnapshot node;
                try {
                    node = read();
                } catch (IOException | JSONException | RuntimeException e) {
                    listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                    return;
                }
                String previous = null;
                for (DataSnapshot child : node.getChildren()) {
                    listener.onChildAdded(child, previous);
                    previous = child.key;
                }
            }
        });
        return listener;
    }

    /** Removes a child listener: nothing more is delivered to it. */
    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private DataSnapshot read() throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty(FILE_PROPERTY)));
        Object root = new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
        return new DataSnapshot(null, root).child(path);
    }
}
