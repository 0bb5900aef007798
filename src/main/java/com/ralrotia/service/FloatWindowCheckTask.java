/*
 * Periodic timer task that decides whether the float window should be shown or hidden. It posts
 * the matching runnable to the service's handler instead of changing the window from the timer's
 * own thread.
 */
package com.ralrotia.service;

import com.ralrotia.core.SdkFlags;
import com.ralrotia.utils.FloatWindowUtil;
import com.ralrotia.utils.Util;

import java.util.TimerTask;

class FloatWindowCheckTask extends TimerTask {
    final FloatWindowService service;
    FloatWindowCheckTask(FloatWindowService floatWindowService) {
        this.service = floatWindowService;
    }

    // Shows the float window when logged in and allowed, otherwise hides it when a hide condition holds
    @Override
    public void run() {
        // Neither branch may match, e.g. no token while the window is enabled and nothing hides
        // it; then nothing is posted and the window keeps its state. Suppression alone does not
        // hide the window; it hides only together with an expanded menu.
        if (Util.getToken(this.service.getApplicationContext()) != null && !"".equals(Util.getToken(this.service.getApplicationContext()))
                && !this.service.isWindowSuppressed() && !FloatWindowUtil.isMenuExpanded() && this.service.canShowWindow() && this.service.isWindowEnabled() && !this.service.isWindowForcedHidden() && !SdkFlags.floatWindowBlocked && !SdkFlags.floatWindowSuspended) {
            this.service.handler.post(new ShowWindowRunnable(this));
        } else if ((this.service.isWindowSuppressed() && FloatWindowUtil.isMenuExpanded()) || !this.service.isWindowEnabled() || this.service.isWindowForcedHidden() || SdkFlags.floatWindowBlocked || SdkFlags.floatWindowSuspended) {
            this.service.handler.post(new HideWindowRunnable(this));
        }
    }
}
