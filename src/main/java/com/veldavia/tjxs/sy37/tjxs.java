/*
 * Main Cocos2d-x activity of the game, loading the cocos2dlua native library and supplying a
 * LuaGLSurfaceView for rendering. onCreate stores this instance in the static ac for getInstance,
 * keeps the screen on, and hands clipboard, context and activity to DeviceHelper, MessageBox and
 * ChannelManager. Lifecycle, activity-result and new-intent events are forwarded to the
 * BelvaZoCore singleton. onNativeCrashed opens CrashHandler.
 */
package com.veldavia.tjxs.sy37;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.helper.DeviceHelper;
import com.veldavia.gcld.helper.MessageBox;
import com.belvazo.msdk.BelvaZoCore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class tjxs extends Cocos2dxActivity {
	
	private static final int RQF_PAY = 1;	
	public static tjxs ac;	
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ac is set before the helpers are initialised, so code they reach through getInstance
        // already sees this activity.
        ac = this;
        
        /** 保持屏幕常亮 */
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        DeviceHelper.setClipboard((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
        // getContext is the static context of Cocos2dxActivity, read here after super.onCreate has
        // run.
        DeviceHelper.setContext(tjxs.getContext());
        MessageBox.setActivity(this);
        MessageBox.setContext(tjxs.getContext());
        // 初始化渠道管理单例
        ChannelManager.getInstance().initChannelManager(this, tjxs.getContext());
    }   
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Each lifecycle callback is forwarded to BelvaZoCore after the superclass call.
    	BelvaZoCore.getInstance().onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	BelvaZoCore.getInstance().onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	BelvaZoCore.getInstance().onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	BelvaZoCore.getInstance().onDestroy();
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
    	super.onActivityResult(requestCode, resultCode, data);
    	BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) 
    {
    	super.onNewIntent(newIntent);
    	BelvaZoCore.getInstance().onNewIntent(newIntent);
    }
       
    
    static {
        // Runs when the class is initialised, before any instance exists, so native code is loaded
        // before onCreate.
        System.loadLibrary("cocos2dlua");
    }
    
    public static tjxs getInstance(){
    	return ac;
    }
    
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
    	return new LuaGLSurfaceView(this);
    }
    
    /**
     * native层崩溃回调
     */
    public static void onNativeCrashed()
    {
        // Static, so native code can call it without an instance. The RuntimeException is printed,
        // never thrown, to mark the Java stack in the log ahead of the native trace; then the
        // crash screen is started.
        Log.e("gcld", "on native crashed");
        RuntimeException exception = new RuntimeException("crashed here (native trace should follow after the Java trace)");
        exception.printStackTrace();

        Context ctx = tjxs.getContext();

        Intent i = new Intent(ctx, CrashHandler.class);
        ctx.startActivity(i);
    }
    
}
