// Stand-in for the game engine's view of the club callbacks: reads the call counts kept by stubs/native/game/club.c.
package com.quanevo.dominiclub;

public class ClubEngineLog {
    /** How many times the engine heard Helper's named external fun; -1 for an unknown name. */
    public static native int heard(String callback);
}
