// Stand-in for Firebase JobDispatcher's JobService: a Service that runs the job,
// onStartJob(params), on each start command.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters params);

    public abstract boolean onStopJob(JobParameters params);

    /**
     * onStopJob is never called and there is no jobFinished, unlike the library's JobService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // false means the job is done; the service then stops.
        if (!onStartJob(new JobParameters())) stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
