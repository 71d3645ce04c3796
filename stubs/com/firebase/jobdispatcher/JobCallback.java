// Stand-in for Firebase JobDispatcher's job callback.
package com.firebase.jobdispatcher;

public interface JobCallback {
    void jobFinished(int result);
}
