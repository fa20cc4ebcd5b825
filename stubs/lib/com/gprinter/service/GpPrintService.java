// Stand-in for GpPrintService of the Gprinter SDK: the printer service the app binds to; it hands out
// the GpService stand-in.
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gprinter.aidl.GpService;

public class GpPrintService extends Service {
    private final GpService.Stub binder = new GpService.Stub();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
