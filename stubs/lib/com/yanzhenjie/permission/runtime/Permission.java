// Stand-in for runtime.Permission of the AndPermission library: the permission groups asked for.
package com.yanzhenjie.permission.runtime;

public class Permission {
    public static final class Group {
        public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        public static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        public static final String[] CAMERA = {"android.permission.CAMERA"};
    }
}
