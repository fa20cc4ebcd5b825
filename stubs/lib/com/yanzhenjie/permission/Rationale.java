// Stand-in for Rationale of the AndPermission library: explains a request before it goes on; the
// executor continues or cancels it.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
