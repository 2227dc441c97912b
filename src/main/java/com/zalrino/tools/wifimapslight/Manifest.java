/*
 * Holds one permission name as a string constant, nested under permission.
 */
package com.zalrino.tools.wifimapslight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalrino.tools.wifimapslight.permission.C2D_MESSAGE";
    }
}
