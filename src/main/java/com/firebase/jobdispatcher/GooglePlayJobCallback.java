/*
 * jobFinished writes the interface token and the result code into a pooled Parcel and makes a
 * blocking binder call. Flags 0 means the call waits for the reply.
 */
package com.firebase.jobdispatcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends a task result through the binder to a remote network-task callback.
 */
final class GooglePlayJobCallback implements JobCallback {

    private final IBinder remote;

    public GooglePlayJobCallback(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public void jobFinished(int result) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The remote side checks this token and rejects the call if it does not match.
            data.writeInterfaceToken("com.google.android.gms.gcm.INetworkTaskCallback");
            data.writeInt(result);
            this.remote.transact(2, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } catch (RemoteException e) {
            // jobFinished has no throws clause, so a dead or failing remote surfaces as an
            // unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        } finally {
            // Recycled in finally so both parcels return to the pool on every path.
            data.recycle();
            reply.recycle();
        }
    }
}
