package com.raldeto;

/**
 * Holds the custom permission name as a string constant. The name is built on the package name
 * com.raldeto.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.raldeto.permission.C2D_MESSAGE";
    }
}
