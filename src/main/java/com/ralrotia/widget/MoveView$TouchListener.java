package com.ralrotia.widget;

import android.view.MotionEvent;
import android.view.View;

import com.ralrotia.utils.FloatWindowUtil;
import com.ralrotia.utils.Util;

/**
 * Drives the float icon. The action codes are 0 down, 2 move and 1 up.
 */
class MoveView$TouchListener implements View.OnTouchListener {
    final MoveView moveView;
    MoveView$TouchListener(MoveView moveView) {
        super();
        this.moveView = moveView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction()) {
            case 0:
                // View-relative offsets are kept so dragging keeps the grab point. Both current
                // and down positions are set so a plain tap gives zero movement.
                this.moveView.xInView = event.getX();
                this.moveView.yInView = event.getY();
                this.moveView.xDownInScreen = event.getRawX();
                this.moveView.yDownInScreen = event.getRawY();
                this.moveView.xInScreen = event.getRawX();
                this.moveView.yInScreen = event.getRawY();
                break;
            case 2:
                this.moveView.xInScreen = event.getRawX();
                this.moveView.yInScreen = event.getRawY();

                this.moveView.updateViewPosition(false);
                break;
            case 1:
                // A move of under 10 px on both axes counts as a tap. Down at (100,500) and up at
                // (105,508) opens the menu.
                if ((Math.abs(Math.abs(this.moveView.xDownInScreen) - Math.abs(this.moveView.xInScreen)) < 10.0F) && (Math.abs(Math.abs(this.moveView.yDownInScreen) - Math.abs(this.moveView.yInScreen)) < 10.0F))
                {
                    // On the right half the menu opens to the left, with the icon pushed 273 dp
                    // right. Otherwise it opens to the right with the icon at 0.
                    if (this.moveView.xInScreen > FloatWindowUtil.screenWidth / 2)
                    {
                        this.moveView.updateMoveIconLayout(273);
                        // 0 is VISIBLE and 8 is GONE.
                        this.moveView.leftLayout.setVisibility(0);
                        this.moveView.rightLayout.setVisibility(8);
                        this.moveView.leftText.setVisibility(0);
                        this.moveView.rightText.setVisibility(8);
                    } else {
                        this.moveView.updateMoveIconLayout(0);
                        this.moveView.leftLayout.setVisibility(8);
                        this.moveView.rightLayout.setVisibility(0);
                        this.moveView.leftText.setVisibility(8);
                        this.moveView.rightText.setVisibility(0);
                    }
                    FloatWindowUtil.setMenuExpanded(true);
                    // Dragging stays off while the menu is open, and the icon's click listener
                    // collapses it.
                    this.moveView.move.setOnTouchListener(null);
                    this.moveView.move.setImageResource(Util.getIdByName("sy37_wm_move_show", "drawable", this.moveView.context.getPackageName(), this.moveView.context));
                } else {
                    this.moveView.updateViewPosition(true);
                }
                break;
        }
        // Every event is consumed, so the view gets no other touch handling.
        return true;
    }
}
