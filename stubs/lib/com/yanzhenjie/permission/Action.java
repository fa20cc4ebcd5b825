// Stand-in for Action of the AndPermission library: called with the outcome of a request.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
