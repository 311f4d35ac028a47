package com.fenletro.media;

/**
 * Test code alone: puts an engine where a granted licence leaves it (the engine stand-in holds its
 * callback), so that tests of what lies behind the licence check begin there.
 */
public class LicenceCheck {
    public static void passedFor(MediaEngine engine) {
        engine.mMec.mCallback = engine;
    }
}
