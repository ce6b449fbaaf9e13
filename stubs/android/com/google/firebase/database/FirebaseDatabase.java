/*
 * Stand-in for Firebase Realtime Database: reads the JSON at a path over Firebase's REST form
 * (GET {base}/{path}.json). The base is {supervisor.server}/firebase when the Java system property
 * supervisor.server is set, otherwise the placeholder database URL below.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final String DATABASE_URL = "https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        String server = System.getProperty("supervisor.server");
        return new DatabaseReference(server == null || server.isEmpty() ? DATABASE_URL : server + "/firebase", path);
    }
}
