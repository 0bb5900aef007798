package com.ralrotia.widget;

import android.view.View;

import com.ralrotia.core.SQCore;

/**
 * Asks the core for another account; the result reaches the core's switch-account listener.
 */
class MoveView$ChangeAccount implements View.OnClickListener {
    final MoveView moveView;
    MoveView$ChangeAccount(MoveView moveView) {
        this.moveView = moveView;
    }

    @Override
    public void onClick(View view) {
        SQCore.getInstance().changeAccount(moveView.context);
    }
}
