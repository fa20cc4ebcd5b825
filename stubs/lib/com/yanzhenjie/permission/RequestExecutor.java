// Stand-in for RequestExecutor of the AndPermission library.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
