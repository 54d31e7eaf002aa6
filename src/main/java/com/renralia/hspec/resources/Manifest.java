package com.renralia.hspec.resources;

/**
 * Permission name string. It is identical to the one in com.renralia.hspec.Manifest.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.renralia.hspec.permission.C2D_MESSAGE";
    }

}
