// Stand-in for the Firebase Realtime Database client (not served here): a path in the in-memory
// tree of FirebaseDatabase. Writes complete at once; reads call back on the main thread, as the
// real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final DatabaseReference parent;
    private final String key;

    DatabaseReference(FirebaseDatabase database, DatabaseReference parent, String key) {
        this.database = database;
        this.parent = parent;
        this.key = key;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, this, pathString);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        parent.node(true).put(key, value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value);
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Map<String, Object> above = parent.node(false);
        final Object value = above == null ? null : above.get(key);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    /** The Map at this path; made along the way when create is set, else null where missing. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> node(boolean create) {
        if (parent == null) {
            return database.root;
        }
        Map<String, Object> above = parent.node(create);
        if (above == null) {
            return null;
        }
        Object here = above.get(key);
        if (!(here instanceof Map) && create) {
            here = new HashMap<String, Object>();
            above.put(key, here);
        }
        return here instanceof Map ? (Map<String, Object>) here : null;
    }
}
