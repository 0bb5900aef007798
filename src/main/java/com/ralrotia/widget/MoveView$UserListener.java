package com.ralrotia.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralrotia.utils.Util;

/**
 * Opens a menu entry's page, whose address is the string resource sy37_wm_PAGE_url: here the
 * user page.
 */
class MoveView$UserListener implements View.OnClickListener {
    final MoveView moveView;
    private final String page;
    MoveView$UserListener(MoveView moveView) {
        this(moveView, "user");
    }

    MoveView$UserListener(MoveView moveView, String page) {
        this.moveView = moveView;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        String url = moveView.context.getString(Util.getIdByName("sy37_wm_" + page + "_url", "string", moveView.context.getPackageName(), moveView.context));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        moveView.context.startActivity(intent);
    }
}
