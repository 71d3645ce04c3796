package com.firebase.jobdispatcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends a task result through the binder to a remote network-task callback.
 */
final class f_2 implements i3.b_2 {

    private final IBinder a;

    public f_2(IBinder binder) {
        this.a = binder;
    }

    @Override
    public void a(int result) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The remote side checks this token and rejects the call if it does not match.
            data.writeInterfaceToken("com.google.android.gms.gcm.INetworkTaskCallback");
            data.writeInt(result);
            this.a.transact(2, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            // Recycled in finally so both parcels return to the pool on every path.
            data.recycle();
            reply.recycle();
        }
    }
}
