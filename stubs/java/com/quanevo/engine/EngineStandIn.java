// Reads back what the stand-in native game engine (stubs/native/game) was handed: one line per call, and the
// number of frames rendered.
package com.quanevo.engine;

public class EngineStandIn {
    static {
        System.loadLibrary("game");
    }

    public static native String log();

    public static native long frames();

    public static native void clear();
}
