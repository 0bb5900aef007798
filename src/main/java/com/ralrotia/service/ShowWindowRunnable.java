/*
 * Runnable posted by FloatWindowCheckTask that shows the float window through the service's
 * application context.
 */
package com.ralrotia.service;

import com.ralrotia.utils.FloatWindowUtil;

class ShowWindowRunnable implements Runnable {
  final FloatWindowCheckTask task;
  ShowWindowRunnable(FloatWindowCheckTask checkTask) {
    this.task = checkTask;
  } 

  public void run() 
  {
    FloatWindowUtil.showFloatWindow(this.task.service.getApplicationContext());
  }
}
