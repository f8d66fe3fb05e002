package com.quanevo.bfg.placeholder;

/**
 * JNI face of the native game core: the renderer, input and message processors hand it their
 * events, and it calls back through JProxy.
 */
public class GameCoreLib
{
	static
	{
		System.loadLibrary("game");
	}

	public static native void init(String corePkgPath, String analyticsPkgPath, int width, int height);
	public static native void onSurfaceCreated();
	public static native void onSurfaceChanged(int width, int height);
	public static native void render();
	public static native void onMessage(int id);
	public static native void onMessage1(int id, String arg0);
	public static native void onMessage2(int id, String arg0, String arg1);
	public static native void onInputEvent(int id, int action, int x0, int y0, int x, int y, int uniKey, int keyCode);
	public static native void onInputMultitouchEvent(int x0, int y0, int x0New, int y0New, int x1, int y1, int x1New, int y1New);
	public static native void onInputEventForce(int id, int action);
	public static native void onFirebaseConfigFetchResult(int resultCode, String[] names, String[] values);
}
