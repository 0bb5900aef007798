/*
 * Shows a transparent full-screen activity with a centred text label that appears only after a
 * four-second delay. Tapping the label finishes the activity. onCreate builds the views in code
 * and colours them from colour resources looked up by name. It then schedules the delayed message
 * that showHandler turns into making the label visible.
 */
package com.belvazo.msdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SDKActivity extends Activity {
	private TextView child;
	private LinearLayout father;
	/**
	 * Any message this handler receives reveals the label, whatever its what value. onCreate sends
	 * one 4000 ms after building the layout.
	 */
	Handler   showHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			child.setVisibility(View.VISIBLE);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 用于实现点击返回游戏的目的
		 * 如果有其他需求，请自行处理
		 */
		father=new LinearLayout(SDKActivity.this);
		child=new TextView(SDKActivity.this);
		// The label is centred on a full-screen transparent layer.
		father.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Colour ids are looked up at runtime by resource name in this app's package, not through
		// generated R constants.
		father.setBackgroundColor(getResources().getColor(MultiSDKUtils.getIdByName("transparent", "color",getPackageName(), SDKActivity.this)));
        child.setBackgroundColor(getResources().getColor(MultiSDKUtils.getIdByName("white", "color",getPackageName(), SDKActivity.this)));
        father.setGravity(Gravity.CENTER);
        child.setText("[ 点击返回游戏 ]");
        child.setTextSize(20f);
        child.setTextColor(getResources().getColor(MultiSDKUtils.getIdByName("black", "color",getPackageName(), SDKActivity.this)));
        child.setPadding(10, 10,10, 10);
        // The label starts GONE, so it takes no space and cannot be tapped until showHandler makes
        // it visible.
        child.setVisibility(View.GONE);
        child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Finishing closes only this activity, which uncovers whatever was beneath
						// it.
						finish();
					}
				});
        father.addView(child);
		setContentView(father);
		showHandler.sendEmptyMessageDelayed(0, 4000);
	}
}
