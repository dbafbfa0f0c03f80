// Stand-in for the Firebase Realtime Database client (not served here): a failed read. The
// in-memory replacement never fails, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
