// Stand-in for Firebase Performance's FirebasePerformance: hands out in-memory traces.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    private FirebasePerformance() {
    }

    /**
     * Needs no initialised FirebaseApp here, unlike Firebase.
     */
    public static FirebasePerformance getInstance() {
        return instance;
    }

    public Trace newTrace(final String name) {
        return new Trace(name);
    }
}
