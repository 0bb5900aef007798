/*
 * Runnable posted by FloatWindowCheckTask that hides the float window through the service's
 * application context.
 */
package com.ralrotia.service;

import com.ralrotia.utils.FloatWindowUtil;

class HideWindowRunnable implements Runnable
{
  final FloatWindowCheckTask task;

  HideWindowRunnable(FloatWindowCheckTask checkTask)
  {
    this.task = checkTask;
  }

  public void run() {
    FloatWindowUtil.hideFloatWindow(this.task.service.getApplicationContext());
  }
}
