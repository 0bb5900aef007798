/*
 * Floating icon view with two side menus. It inflates its layout by resource name, and initView
 * wires the child views. A touch listener on the move icon then drags the window. A short tap
 * expands one menu and disables dragging, a release after a drag snaps the window to the left or
 * right edge, and tapping the icon again collapses the menu. The listeners share state through the
 * position fields and the WindowManager params given to setParams; position updates go through
 * FloatWindowUtil. Menu entries open pages by URL or ask SQCore to switch account.
 */
package com.ralrotia.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrotia.core.SQCore;
import com.ralrotia.utils.DensityUtil;
import com.ralrotia.utils.FloatWindowUtil;
import com.ralrotia.utils.Util;

import java.lang.reflect.Field;

public class MoveView extends LinearLayout {

    /**
     * Cached per process. Zero means not yet read or the lookup failed, so a failed lookup is
     * tried again on the next call.
     */
    private static int statusBarHeight;
    public ImageView move;
    RelativeLayout floatContentLayout;
    Context context;
    //移动和点击用到的变量
    float xInScreen;
    public float yInScreen;
    /**
     * The down point is kept to tell a tap from a drag on release. xInView and yInView hold the
     * touch offset inside the icon, so subtracting it from the raw position keeps the icon under
     * the finger.
     */
    float xDownInScreen;
    float yDownInScreen;
    float xInView;
    public float yInView;
    /**
     * initView hides both menus, and a tap expansion shows at most one of them.
     */
    View leftLayout;
    View rightLayout;
    View showLayout;

    TextView leftUser;
    TextView rightUser;
    TextView leftBbs;
    TextView rightBbs;
    TextView leftService;
    TextView rightService;
    TextView leftText;
    TextView rightText;

    TextView leftChange;
    TextView rightChange;

    public MoveView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, which the findViewById lookups in initView
        // rely on.
        inflater.inflate(Util.getIdByName("sy37_windows", "layout", context.getPackageName(), context), this);
    }

    public MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Util.getIdByName("sy37_windows", "layout", context.getPackageName(), context), this);

    }

    /**
     * Reads the framework's internal status_bar_height dimen id by reflection and converts it to
     * pixels. Any reflection failure is printed and leaves the cached value at 0.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * The argument is in dp and is converted to pixels: 273 places the icon 273 dp from its
     * parent's left edge, and 0 puts it back at the edge. The icon's layout params must be
     * RelativeLayout params for the cast to succeed.
     */
    final void updateMoveIconLayout(int leftMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) move.getLayoutParams();
        lp.leftMargin = DensityUtil.dpToPx(context, leftMargin);
        move.setLayoutParams(lp);
    }

    /**
     * Must run once after inflation and before any touch. Left and right entries get the same
     * listener classes, so both sides behave alike.
     */
    public void initView() {
        showLayout = findViewById(Util.getIdByName("showLayout", "id", context.getPackageName(), context));
        floatContentLayout = (RelativeLayout) findViewById(Util.getIdByName("layout_float_content", "id", context.getPackageName(), context));
        leftText = (TextView) findViewById(Util.getIdByName("leftText", "id", context.getPackageName(), context));
        rightText = (TextView) findViewById(Util.getIdByName("rightText", "id", context.getPackageName(), context));
        leftLayout = findViewById(Util.getIdByName("sq_wm_l_layout", "id", context.getPackageName(), context));
        rightLayout = findViewById(Util.getIdByName("sq_wm_r_layout", "id", context.getPackageName(), context));
        leftUser = (TextView) findViewById(Util.getIdByName("leftUser", "id", context.getPackageName(), context));
        rightUser = (TextView) findViewById(Util.getIdByName("rightUser", "id", context.getPackageName(), context));
        leftBbs = (TextView) findViewById(Util.getIdByName("leftBbs", "id", context.getPackageName(), context));
        rightBbs = (TextView) findViewById(Util.getIdByName("rightBbs", "id", context.getPackageName(), context));
        leftService = (TextView) findViewById(Util.getIdByName("leftService", "id", context.getPackageName(), context));
        rightService = (TextView) findViewById(Util.getIdByName("rightService", "id", context.getPackageName(), context));
        leftChange = (TextView) findViewById(Util.getIdByName("leftChange", "id", context.getPackageName(), context));
        rightChange = (TextView) findViewById(Util.getIdByName("rightChange", "id", context.getPackageName(), context));
        move = (ImageView) findViewById(Util.getIdByName("move", "id", context.getPackageName(), context));
        // This click only fires while the menu is expanded. The touch listener consumes every
        // event, which keeps clicks from firing, and it is removed on expansion. Collapsing hides
        // both menus, restores dragging with a new touch listener and moves the icon back to
        // margin 0.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                leftText.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                FloatWindowUtil.setMenuExpanded(false);
                move.setOnTouchListener(new TouchListener(MoveView.this));
                updateMoveIconLayout(0);
                move.setImageResource(Util.getIdByName("sy37_wm_move_hidden", "drawable", context.getPackageName(), context));
            }
        });

        leftUser.setOnClickListener(new UserListener(this));
        rightUser.setOnClickListener(new UserListener(this));

        leftBbs.setOnClickListener(new BbsListener(this));
        rightBbs.setOnClickListener(new BbsListener(this));

        leftService.setOnClickListener(new ServiceListener(this));
        rightService.setOnClickListener(new ServiceListener(this));

        leftChange.setOnClickListener(new ChangeAccount(this));
        rightChange.setOnClickListener(new ChangeAccount(this));

        // The view starts collapsed, with dragging enabled.
        leftLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        move.setOnTouchListener(new TouchListener(this));
    }

    /**
     * updateViewPosition changes these params in place on every move, so they must be set before
     * the first drag.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Places the window so the touch offset stays under the finger, e.g. a raw x of 500 with an
     * in-view x of 20 gives window x 480. On the final update, x snaps to 0 left of the screen
     * centre and to screenWidth right of it. A release exactly at the centre keeps the dragged x,
     * and y is never snapped.
     */
    public void updateViewPosition(boolean isFinal) {

        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        if (isFinal) {
            if (xInScreen < FloatWindowUtil.screenWidth / 2) {//自动靠近边缘
                mParams.x = 0;
            } else if (xInScreen > FloatWindowUtil.screenWidth / 2) {
                mParams.x = FloatWindowUtil.screenWidth;
            }
        }
        FloatWindowUtil.updateWindowLayout(mParams);
    }

    private WindowManager.LayoutParams mParams;

    /**
     * Drives the float icon.
     */
    static class TouchListener implements View.OnTouchListener {
        final MoveView moveView;
        TouchListener(MoveView moveView) {
            super();
            this.moveView = moveView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Returning true for each event keeps the rest of the gesture coming here and stops
            // the icon's click listener from firing while dragging is enabled.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The in-view offset and the down point are recorded once per gesture; the
                    // current raw position starts equal to the down point.
                    this.moveView.xInView = event.getX();
                    this.moveView.yInView = event.getY();
                    this.moveView.xDownInScreen = event.getRawX();
                    this.moveView.yDownInScreen = event.getRawY();
                    this.moveView.xInScreen = event.getRawX();
                    this.moveView.yInScreen = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.moveView.xInScreen = event.getRawX();
                    this.moveView.yInScreen = event.getRawY();

                    this.moveView.updateViewPosition(false);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 10 px of the down point on both axes counts as a tap. For
                    // example, down at (100, 300) and up at (106, 295) expands the menu instead of
                    // snapping.
                    if ((Math.abs(Math.abs(this.moveView.xDownInScreen) - Math.abs(this.moveView.xInScreen)) < 10.0F) && (Math.abs(Math.abs(this.moveView.yDownInScreen) - Math.abs(this.moveView.yInScreen)) < 10.0F))
                    {
                        // A tap on the right half shows the left menu and shifts the icon 273 dp
                        // right. Otherwise the right menu shows with the icon at margin 0.
                        if (this.moveView.xInScreen > FloatWindowUtil.screenWidth / 2)
                        {
                            this.moveView.updateMoveIconLayout(273);
                            this.moveView.leftLayout.setVisibility(View.VISIBLE);
                            this.moveView.rightLayout.setVisibility(View.GONE);
                            this.moveView.leftText.setVisibility(View.VISIBLE);
                            this.moveView.rightText.setVisibility(View.GONE);
                        } else {
                            this.moveView.updateMoveIconLayout(0);
                            this.moveView.leftLayout.setVisibility(View.GONE);
                            this.moveView.rightLayout.setVisibility(View.VISIBLE);
                            this.moveView.leftText.setVisibility(View.GONE);
                            this.moveView.rightText.setVisibility(View.VISIBLE);
                        }
                        FloatWindowUtil.setMenuExpanded(true);
                        // Clearing the touch listener lets the next tap reach the click listener
                        // from initView, which collapses the menu.
                        this.moveView.move.setOnTouchListener(null);
                        this.moveView.move.setImageResource(Util.getIdByName("sy37_wm_move_show", "drawable", this.moveView.context.getPackageName(), this.moveView.context));
                    } else {
                        // A real drag ends by snapping to the nearer edge through
                        // updateViewPosition(true).
                        this.moveView.updateViewPosition(true);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Opens a menu entry's page, whose address is the string resource sy37_wm_PAGE_url: here the
     * user page.
     */
    static class UserListener implements View.OnClickListener {
        final MoveView moveView;
        private final String page;
        UserListener(MoveView moveView) {
            this(moveView, "user");
        }

        UserListener(MoveView moveView, String page) {
            this.moveView = moveView;
            this.page = page;
        }

        @Override
        public void onClick(View view) {
            // The resource name is built from page, e.g. page bbs reads sy37_wm_bbs_url. The URL
            // opens in whatever activity handles ACTION_VIEW.
            String url = moveView.context.getString(Util.getIdByName("sy37_wm_" + page + "_url", "string", moveView.context.getPackageName(), moveView.context));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity, such as a service or application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            moveView.context.startActivity(intent);
        }
    }

    /**
     * Opens the BBS page.
     */
    static class BbsListener extends UserListener {
        BbsListener(MoveView moveView) {
            super(moveView, "bbs");
        }
    }

    /**
     * Opens the customer-service page.
     */
    static class ServiceListener extends UserListener {
        ServiceListener(MoveView moveView) {
            super(moveView, "service");
        }
    }

    /**
     * Asks the core for another account; the result reaches the core's switch-account listener.
     */
    static class ChangeAccount implements View.OnClickListener {
        final MoveView moveView;
        ChangeAccount(MoveView moveView) {
            this.moveView = moveView;
        }

        @Override
        public void onClick(View view) {
            SQCore.getInstance().changeAccount(moveView.context);
        }
    }
}
