/*
 * GLSurfaceView that runs the game's renderer: the constructor builds one GameInputProcessor and
 * one GameViewRender, links them, and starts continuous OpenGL ES 1 rendering with the EGL context
 * kept across pauses. Touch events and pause/resume focus changes go to the input processor, while
 * the readiness calls and the message processor are handed on to the renderer, which acts on them
 * from its draw loop.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

public class GameView extends GLSurfaceView
{
    public GameViewRender m_GameViewRender;
    public GameInputProcessor m_GameInputProcessor;
    
    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSystemUiVisibility(
        		SYSTEM_UI_FLAG_IMMERSIVE
                | SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN);

        m_GameInputProcessor = new GameInputProcessor();

        setEGLContextClientVersion(1);
        
        m_GameViewRender = new GameViewRender();
        m_GameViewRender.SetGameViewInputProcessor(m_GameInputProcessor);
        
        setRenderer(m_GameViewRender);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        setPreserveEGLContextOnPause(true);
    }
    
    /**
     * This overload is not the framework View.onFocusChanged; here it is called only from onPause
     * and onResume, and it re-hides the system bars when focus returns.
     */
    protected void onFocusChanged(boolean gainFocus)
    {
    	m_GameInputProcessor.onFocusChanged(gainFocus);
    	
    	if( gainFocus )
    		hideSystemUI();
    		 
    }

	@Override
	public void onPause() 
	{
		super.onPause();
		
		onFocusChanged(false);
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		onFocusChanged(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		m_GameInputProcessor.onTouchEvent(event);
		
		// Returning true consumes every touch, so the view keeps receiving the later events of a
		// gesture after its first down event.
		return true;
	}
    
    public void onAnalyticsReady()
    {
    	m_GameViewRender.onAnalyticsReady();
    }
    
    public void onObbResourceReady()
    {
    	m_GameViewRender.onResourcesReady();
    }
    
    public void onViewPermissionReady()
    {
    	m_GameViewRender.onPermissionReady();
    }
    
    /**
     * Must be called before native init finishes and the more-games flag is set, because from then
     * on the renderer calls the processor every frame without a null check.
     */
    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor nativeMsgProcessor)
    {
    	m_GameViewRender.SetGameNativeMsgProcessor(nativeMsgProcessor);
    }
    
    /**
     * Unlike the constructor, this uses IMMERSIVE_STICKY, so bars revealed by a swipe hide again
     * by themselves.
     */
    public void hideSystemUI() 
    {
        setSystemUiVisibility(
        		SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setMoreGamesShownFlag()
    {
        m_GameViewRender.setFlagMoreGamesShown();
    }
}
