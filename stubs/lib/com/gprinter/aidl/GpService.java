// Stand-in for GpService of the Gprinter SDK (the printer service's interface). There is no printer
// here: every printer slot reports state 0, not connected.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    class Stub extends Binder implements GpService {
        public static final int STATE_NONE = 0;

        /** The service behind the binder; with no printer process, any binder gets this stand-in. */
        public static GpService asInterface(IBinder binder) {
            return binder instanceof GpService ? (GpService) binder : new Stub();
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            return STATE_NONE;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
