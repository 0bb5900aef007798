package com.ralrotia.widget;

/**
 * Opens the customer-service page.
 */
class MoveView$ServiceListener extends MoveView$UserListener {
    MoveView$ServiceListener(MoveView moveView) {
        super(moveView, "service");
    }
}
