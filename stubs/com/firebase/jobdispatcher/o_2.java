// Stand-in for Firebase JobDispatcher's JobService (the names are the ones the code uses):
// a Service that runs the job, b(params), on each start command.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import i3.c_2;

public abstract class o_2 extends Service {
    public abstract boolean b(c_2 params);

    public abstract boolean c(c_2 params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // false means the job is done; the service then stops.
        if (!b(new c_2())) stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
