/*
 * Lifecycle adapter for MakerApplication: callMethods returns at once for onAny calls and forwards
 * only ON_START to onMoveToForeground, and when a logger is given, only if the logger approves the
 * call.
 */
package com.evnonex;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MakerApplication_LifecycleAdapter implements GeneratedAdapter {

  final MakerApplication application;

  MakerApplication_LifecycleAdapter(MakerApplication application) {
    this.application = application;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }

    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        application.onMoveToForeground();
      }

      return;
    }
  }
}
