package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the game from the GL thread. Each onDrawFrame first tries the one-time native start-up,
 * which waits until the resources, surface and permission flags set by outside calls are all true
 * and the screen is interactive. Once native code is up and the more-games flag is set, each frame
 * feeds queued input and queued messages to native code and then renders. Surface size is tracked
 * so GameCoreLib.init gets the current dimensions, and all of each frame's work runs while the
 * input processor's force-input lock is held.
 */
class GameViewRender implements GLSurfaceView.Renderer
{
	private boolean m_bResourcesReady = false;		// obb or etc
	private boolean m_bSurfaceReady = false;
	private boolean m_bNativeInited = false;
	private boolean m_bPermissionReady = false;
	private boolean m_bMoreGamesShown = false;
	private boolean m_bAnalyticsReady = false;

	private int m_nSurfaceWidth = 0;
	private int m_nSurfaceHeight = 0;

	private GameInputProcessor m_GameInputProcessor;
	private GameNativeMsgProcessor m_GameNativeMsgProcessor;

	public GameViewRender()
	{
	}
	
	public void SetGameViewInputProcessor(GameInputProcessor inputProcessor)
	{
		m_GameInputProcessor = inputProcessor;
	}
	
	public void SetGameNativeMsgProcessor(GameNativeMsgProcessor nativeMsgProcessor)
	{
		m_GameNativeMsgProcessor = nativeMsgProcessor;
	}
	
	public void onAnalyticsReady()
	{
    	m_bAnalyticsReady = true;
	}
	
	public void onResourcesReady()
	{
		m_bResourcesReady = true;
	}
	
	public void onPermissionReady()
	{
		m_bPermissionReady = true;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.d("GameViewRender", "onSurfaceCreated");

		GameCoreLib.onSurfaceCreated();

		// Provisional size read from the view; onSurfaceChanged overwrites it with the surface's
		// real size before native init can run, since m_bSurfaceReady is only set there.
		m_nSurfaceWidth = GameActivity.getGameActivity().mView.getWidth();
		m_nSurfaceHeight = GameActivity.getGameActivity().mView.getHeight();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.d("GameViewRender", "onSurfaceChanged");
		
		m_bSurfaceReady = true;

		m_nSurfaceWidth = width;
		m_nSurfaceHeight = height;

		GameCoreLib.onSurfaceChanged(width, height);
	}
	
	public boolean isInteractive()
	{
		PowerManager powerManager = (PowerManager) App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);

        boolean isInteractive = false;
        
        // isInteractive exists from API 20; older releases fall back to isScreenOn, so exactly one
        // branch runs.
        if (Build.VERSION.SDK_INT >= 20)
        {
        	isInteractive = powerManager.isInteractive();
        }
        
        if (Build.VERSION.SDK_INT < 20)
        {
            isInteractive = powerManager.isScreenOn();
        }
        
        return isInteractive;
	}

	private void checkForNativeInit()
	{
		// Runs on every frame while analytics is ready but not yet initialised, whether or not
		// native init has happened.
		if( m_bAnalyticsReady )
		{
		    if( AnalyticsWrapper.isInited() == false )
		    {
    			App.getApp().initAnalyticsSystem(GameActivity.getGameActivity());
    		    App.getApp().initROI360System();
		    }
		}
		
		if( m_bNativeInited )
			return;
		
		if( !m_bResourcesReady )
			return;
		
		if( !m_bSurfaceReady )
			return;
		
		if( !m_bPermissionReady )
			return;
		
		// Init is skipped while the screen is off and retried on a later frame rather than lost.
		if( !isInteractive() )
			return;

		initNative();

		GameActivity.getGameActivity().m_BillingService.getPurchases();
	}

	private void initNative()
	{
		String srCorePackageName = App.getApp().getPackageName();
		// Package names are passed with '/' in place of '.', so com.quanevo.analytics becomes
		// com/quanevo/analytics.
		GameCoreLib.init("com.quanevo.bfg.placeholder".replace('.', '/'), "com.quanevo.analytics".replace('.', '/'), m_nSurfaceWidth, m_nSurfaceHeight);

		m_bNativeInited = true;

	    SharedPreferences.Editor edit = GameActivity.m_SharedPreferences.edit();
	    // Reset to 0 only after GameCoreLib.init has returned.
	    edit.putInt("starfailed", 0);
	    edit.apply();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		try 
		{
			m_GameInputProcessor.lockForceInput();
			try 
			{
				checkForNativeInit();
		
				// Until setFlagMoreGamesShown is called nothing is drawn, and input and messages
				// wait in their queues; handling input, then messages, then rendering puts each
				// frame's state updates ahead of its drawing.
				if( m_bNativeInited && m_bMoreGamesShown )
				{
					m_GameInputProcessor.processInputEvents();
					m_GameNativeMsgProcessor.processMessages();
					
					GameCoreLib.render();
				}
			}
			catch (Exception e)
			{
				Log.e("App", "Exception: " + Log.getStackTraceString(e));
			} 
			finally 
			{
				m_GameInputProcessor.unlockForceInput();
			}
		}
		catch (Exception e) 
		{
			Log.e("App", "Exception: " + Log.getStackTraceString(e));
		}
	}
	
	public void setFlagMoreGamesShown()
	{
        m_bMoreGamesShown = true;
	}

}
