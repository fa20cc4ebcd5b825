// Stand-in for AndPermission of the AndPermission library. Runtime permissions are asked of the
// framework (requested through the activity when missing); notifications are checked with
// NotificationManagerCompat (the settings screen is opened when they are off); install hands the
// apk to the system installer. Outcomes of a request are reported when the activity resumes.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime requests ask through the given activity with request code 1 and check every permission
 * again when that activity next resumes, so the outcome is whatever the state is then. With any
 * other context, missing permissions are reported as denied at once without asking, while
 * AndPermission asks through an activity of its own.
 */
public class AndPermission {
    public static Options with(Context context) {
        return new Options(context);
    }

    public static class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public RuntimeRequest runtime() {
            return new RuntimeRequest(context);
        }

        public NotifyOption notification() {
            return new NotifyOption(context);
        }

        public InstallRequest install() {
            return new InstallRequest(context);
        }
    }

    public static class RuntimeRequest {
        private final Context context;
        private final List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        RuntimeRequest(Context context) {
            this.context = context;
        }

        public RuntimeRequest permission(String... permissions) {
            Collections.addAll(this.permissions, permissions);
            return this;
        }

        public RuntimeRequest permission(String[]... groups) {
            for (String[] group : groups) {
                Collections.addAll(permissions, group);
            }
            return this;
        }

        public RuntimeRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public RuntimeRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> missing = missing();
            if (!missing.isEmpty() && context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 1);
                afterReturn(context, this::report);
            } else {
                report();
            }
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            return missing;
        }

        private void report() {
            List<String> missing = missing();
            if (missing.isEmpty() && granted != null) {
                granted.onAction(permissions);
            } else if (!missing.isEmpty() && denied != null) {
                denied.onAction(missing);
            }
        }
    }

    public static class NotifyOption {
        private final Context context;

        NotifyOption(Context context) {
            this.context = context;
        }

        public NotifyRequest permission() {
            return new NotifyRequest(context);
        }
    }

    public static class NotifyRequest implements RequestExecutor {
        private final Context context;
        private Rationale<Void> rationale;
        private Action<Void> granted;
        private Action<Void> denied;

        NotifyRequest(Context context) {
            this.context = context;
        }

        public NotifyRequest rationale(Rationale<Void> rationale) {
            this.rationale = rationale;
            return this;
        }

        public NotifyRequest onGranted(Action<Void> granted) {
            this.granted = granted;
            return this;
        }

        public NotifyRequest onDenied(Action<Void> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                report();
            } else if (rationale != null) {
                rationale.showRationale(context, null, this);
            } else {
                execute();
            }
        }

        /** Opens the app's notification settings and reports once the user comes back. */
        @Override
        public void execute() {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            afterReturn(context, this::report);
        }

        @Override
        public void cancel() {
            report();
        }

        private void report() {
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            Action<Void> action = enabled ? granted : denied;
            if (action != null) {
                action.onAction(null);
            }
        }
    }

    public static class InstallRequest {
        private final Context context;
        private File file;

        InstallRequest(Context context) {
            this.context = context;
        }

        public InstallRequest file(File file) {
            this.file = file;
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    /** Runs done when the activity is next resumed (after the system dialog or screen), or now. */
    static void afterReturn(Context context, final Runnable done) {
        if (!(context instanceof Activity)) {
            done.run();
            return;
        }
        final Activity activity = (Activity) context;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    done.run();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        });
    }
}
