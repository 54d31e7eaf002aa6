package com.renralia.hspec;

/**
 * Permission name string. It is identical to the one in com.renralia.hspec.resources.Manifest.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.renralia.hspec.permission.C2D_MESSAGE";
    }

}
