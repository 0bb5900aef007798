package com.ralrotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrotia.utils.DensityUtil;
import com.ralrotia.utils.FloatWindowUtil;
import com.ralrotia.utils.Util;

import java.lang.reflect.Field;

/**
 * Draggable float-window view: dragging moves it, a tap opens a menu on the side facing the screen
 * centre, and tapping the icon again collapses the menu.
 */
public class MoveView extends LinearLayout {

    /**
     * Static cache; 0 means not yet read, so a failed read is tried again on the next call.
     */
    private static int statusBarHeight;
    public ImageView move;
    RelativeLayout floatContentLayout;
    Context context;
    //移动和点击用到的变量
    float xInScreen;
    public float yInScreen;
    float xDownInScreen;
    float yDownInScreen;
    float xInView;
    public float yInView;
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
        inflater.inflate(Util.getIdByName("sy37_windows", "layout", context.getPackageName(), context), this);
    }

    public MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Util.getIdByName("sy37_windows", "layout", context.getPackageName(), context), this);

    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status-bar dimension by reflection; on failure the
                // value stays 0.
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
     * The margin is given in dp and converted to px here.
     */
    final void updateMoveIconLayout(int leftMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) move.getLayoutParams();
        lp.leftMargin = DensityUtil.dpToPx(context, leftMargin);
        move.setLayoutParams(lp);
    }

    /**
     * Must run after inflation and before any touch, since the listeners and updateViewPosition
     * use these fields.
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
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                leftText.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                FloatWindowUtil.setMenuExpanded(false);
                // Collapsing restores the drag listener that was removed when the menu opened.
                move.setOnTouchListener(new MoveView$TouchListener(MoveView.this));
                updateMoveIconLayout(0);
                move.setImageResource(Util.getIdByName("sy37_wm_move_hidden", "drawable", context.getPackageName(), context));
            }
        });

        leftUser.setOnClickListener(new MoveView$UserListener(this));
        rightUser.setOnClickListener(new MoveView$UserListener(this));

        leftBbs.setOnClickListener(new MoveView$BbsListener(this));
        rightBbs.setOnClickListener(new MoveView$BbsListener(this));

        leftService.setOnClickListener(new MoveView$ServiceListener(this));
        rightService.setOnClickListener(new MoveView$ServiceListener(this));

        leftChange.setOnClickListener(new MoveView$ChangeAccount(this));
        rightChange.setOnClickListener(new MoveView$ChangeAccount(this));

        leftLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        // Both menus start hidden and the icon starts draggable.
        move.setOnTouchListener(new MoveView$TouchListener(this));
    }

    /**
     * Must be set before the first touch, because updateViewPosition writes into these params.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Puts the window so the touch point stays where it was grabbed in the view. When isFinal, it
     * snaps x to the nearest edge. For example, on a 1080 px screen a drop at x=700 snaps to 1080.
     */
    public void updateViewPosition(boolean isFinal) {

        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        if (isFinal) {
            if (xInScreen < FloatWindowUtil.screenWidth / 2) {//自动靠近边缘
                mParams.x = (int) 0;
            } else if (xInScreen > FloatWindowUtil.screenWidth / 2) {
                mParams.x = FloatWindowUtil.screenWidth;
            }
        }
        FloatWindowUtil.updateWindowLayout(mParams);
    }

    private WindowManager.LayoutParams mParams;

}
