package com.evnonex.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.o_2;

import i3.c_2;

public class MyJobService extends o_2 {
    /**
     * Only logs a message and returns false; nothing else is started here.
     */
    @Override
    public boolean b(c_2 jobParameters) {
        Log.d("MyJobService","Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean c(c_2 jobParameters) {
        return false;
    }
}
