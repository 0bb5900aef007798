package com.ralrotia.widget;

/**
 * Opens the BBS page.
 */
class MoveView$BbsListener extends MoveView$UserListener {
    MoveView$BbsListener(MoveView moveView) {
        super(moveView, "bbs");
    }
}
