/*
 * Static helpers that compute file-system paths for resources, documents, expansion files and
 * saved images, and report device, language and network details. They also forward game requests
 * for rating, mail, pages, unlocking, billing, ads, and screen or keyboard control to the running
 * GameActivity and its services. Two lookups cache their result in static strings, where an empty
 * string means not yet found. Calls that touch views are posted with runOnUiThread; the rest run
 * on the caller's thread and rely on GameActivity.getGameActivity() returning a live activity.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.utils.ImageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class JProxy
{
	/**
	 * Scans every installed application for one whose package name equals this app's, ignoring
	 * case, and returns its source APK path, or null if none matches.
	 */
	public static String getApkPath()
	{
		Context context = App.getApp();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) 
		{
			if( packageInfo.packageName.equalsIgnoreCase(context.getPackageName()) )
				return packageInfo.sourceDir;
		}
		
		return null;
	}

	/**
	 * Computed once from the app's internal files directory and then served from
	 * m_srDocumentsPath.
	 */
	public static String getDocumentsPath()
	{
		if( !m_srDocumentsPath.isEmpty() )
			return m_srDocumentsPath;

		m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();


		return m_srDocumentsPath;
	}

	static public String getMainObbFileName()
	{
        String obbPath = "";
	    try 
	    {
	    	Context context = App.getApp();
	    	PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();

			int versionCode = pm.getPackageInfo(packageName, 0).versionCode;
			String version = Integer.toString(41);

			String extension = ".obb";
			ObbProvider.ObbProviderType eObbProviderType = ObbProvider.getObbProviderType();

			if( eObbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK )
				extension = ".jet";

			// Builds main.41.<package>: package a.b.c gives main.41.a.b.c.obb, while under
			// INTERNAL_APK every dot is then turned into '_' and the extension becomes .jet,
			// giving main_41_a_b_c.jet.
			obbPath += "main.";
			obbPath += 41;
			obbPath += ".";
						
	    	// Note: We append the package name which we know to be UTF-8
	    	// clean ASCII on the device and APK expansion patter requires it.
			obbPath += packageName;
			
			if( eObbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK )
			{
				obbPath = obbPath.replace('.', '_');
			}
			
			obbPath += extension;
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
			// getPackageInfo is the only call here that throws this, and it runs before anything
			// is appended, so the method then returns an empty string.
			e.printStackTrace();
	    }

	    return obbPath;
	}

	/**
	 * For INTERNAL_APK only the bare file name is returned; EXTERNAL and GOOGLE get the full path
	 * under the shared storage's android/obb/<package> folder; asset delivery returns the
	 * service's path list; UNKNOWN and INTERNAL_APK_LIBZIP give an empty string.
	 */
	static public String getExternalResourcesPathMainObb()
	{
		ObbProvider.ObbProviderType eObbProviderType = ObbProvider.getObbProviderType();

		String srPathFindName = "";


		if( eObbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK )
		{
			srPathFindName = getMainObbFileName();
		}
		else if( eObbProviderType == ObbProvider.ObbProviderType.EXTERNAL ||  eObbProviderType == ObbProvider.ObbProviderType.GOOGLE )
		{
			App app = App.getApp();

			String srMainObbFileName = getMainObbFileName();

			srPathFindName = Environment.getExternalStorageDirectory().toString() + "/android/obb/" + app.getPackageName() + "/" + srMainObbFileName;
		}
		else if( eObbProviderType == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY )
		{
			srPathFindName = GameActivity.getGameActivity().getPlayAssetDeliveryService().getAssetsPathList();
		}


		return srPathFindName;
	}

	static public String getExternalImagesPath()
	{

		String srPath = "";

		// Pictures is made first because mkdir creates only the last path element, so the game's
		// subfolder needs its parent to exist; mkdir's result is not checked.
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures");

		if( file.exists() == false )
			file.mkdir();

		String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Hidden Objects - Spirit Legends 1 (Free To Play)";
		file = new File(path);

		if( file.exists() == false )
			file.mkdir();

		srPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/Hidden Objects - Spirit Legends 1 (Free To Play)";

		// The trailing slash lets callers append a file name directly.
		srPath += "/";

		return srPath;
	}


	/**
	 * Posts the save to the UI thread and returns at once, so the write happens later; the
	 * runnable reads the same array then, so changes made to it before that point are seen.
	 */
	public static void setImageToGallery(String imageFileFullName, final byte[] pImageData, final int nImageDataSize)
	{
		final String filePath = imageFileFullName;

		GameActivity.getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				ImageGallery.setImageToGallery(filePath, pImageData, nImageDataSize);
			}
		});
	}

	static public boolean checkIfFileExist( String srFilePath )
	{
		File f = new File( srFilePath );
		// Directories are excluded, so only an existing non-directory path counts.
		if( f.exists() && !f.isDirectory() )
		{
			return true;
		}

		return false;
	}

	/**
	 * Empty means not yet found; getExternalResourcesPath fills it in.
	 */
	public static String m_srExternalResourcesPath = "";
	public static String m_srDocumentsPath = "";

	/**
	 * Checks android/obb/<package> on each storage volume in list order and keeps the first that
	 * holds a 1024.pak file; if none does, the cache stays empty and every later call searches
	 * again.
	 */
	static public String getExternalResourcesPath()
	{
		if( !m_srExternalResourcesPath.isEmpty() )
			return m_srExternalResourcesPath;

		String srAppPackageName = App.getApp().getPackageName();

		{
			List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();

			for (int i = 0; i < storageList.size(); i++)
			{
				String path = (storageList.get(i).path + "/android/obb/" + srAppPackageName);

				if( checkIfFileExist( path + "/1024.pak" ) )
				{
					m_srExternalResourcesPath = path;
					break;
				}
			}
		}
		
		return m_srExternalResourcesPath;
	}

	public static String getSystemInfo()
	{
		// Builds one labelled line per property, each ending in a newline except the final model
		// line.
		String System_Info = "System info:\n";

		String System_Info_Vendor = "OS vendor: ";
		System_Info_Vendor += System.getProperty("java.vendor");
		System_Info_Vendor += "\n";
		System_Info += System_Info_Vendor;

		String System_Info_VendorUrl = "OS vendor url: ";
		System_Info_VendorUrl += System.getProperty("java.vendor.url");
		System_Info_VendorUrl += "\n";
		System_Info += System_Info_VendorUrl;

		String System_Info_OsName = "OS name: ";
		System_Info_OsName += System.getProperty("os.name");
		System_Info_OsName += "\n";
		System_Info += System_Info_OsName;

		String System_Info_OSArch = "OS architecture: ";
		System_Info_OSArch += System.getProperty("os.arch");
		System_Info_OSArch += "\n";
		System_Info += System_Info_OSArch;

		String System_Info_OSKernelVersion = "OS kernel version: ";
		System_Info_OSKernelVersion += System.getProperty("os.version");
		System_Info_OSKernelVersion += " (";
		System_Info_OSKernelVersion += Build.VERSION.INCREMENTAL;
		System_Info_OSKernelVersion += ")";
		System_Info_OSKernelVersion += "\n";
		System_Info += System_Info_OSKernelVersion;

		String System_Info_OSCodeName = "OS codename : ";
		System_Info_OSCodeName += Build.VERSION.CODENAME;
		System_Info_OSCodeName += " ";
		System_Info_OSCodeName += Build.VERSION.RELEASE;
		System_Info_OSCodeName += "\n";
		System_Info += System_Info_OSCodeName;

		String System_Info_ApiLevel = "OS API Level: ";
		System_Info_ApiLevel += Build.VERSION.SDK_INT;
		System_Info_ApiLevel += "\n";
		System_Info += System_Info_ApiLevel;

		String System_Info_Manufacturer = "Manufacturer: ";
		System_Info_Manufacturer += Build.MANUFACTURER;
		System_Info_Manufacturer += "\n";
		System_Info += System_Info_Manufacturer;

		String System_Info_Device = "Device: ";
		System_Info_Device += Build.DEVICE;
		System_Info_Device += "\n";
		System_Info += System_Info_Device;

		String System_Info_Model = "Model (Product): ";
		System_Info_Model += Build.MODEL;
		System_Info_Model += " (";
		System_Info_Model += Build.PRODUCT;
		System_Info_Model += ")";

		System_Info += System_Info_Model;

		return System_Info;
	}

	/**
	 * Checks Wi-Fi, then mobile, then the active network, and returns true at the first that
	 * reports a connection.
	 */
	public static boolean hasConnection()
	{
		Context C = App.getApp().getBaseContext();
		ConnectivityManager cm = (ConnectivityManager) C
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = cm
			      .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected())
		{
			return true;
		}

		NetworkInfo mobileNetwork = cm
			      .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected())
		{
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
		{
			return true;
		}

		return false;
	}

	public static AssetManager getAssetManager()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		return gameActivity.getAssets();
	}

	public static void showMoreGames( String moreGamesCallbackTag )
	{
		GameActivity.getGameActivity().showMoreGames( moreGamesCallbackTag );
	}
	
	static public void ShowMoreGames()
	{
	}
	

	public static void ExitGame()
	{
		GameActivity.getGameActivity().ExiGame();
	}
	
	public static void rateDialog()
	{
		GameActivity.getGameActivity().rateDialog();
	}
	
	public static void rateGame()
	{
		GameActivity.getGameActivity().rateApp();
	}
	
    public static void sendMail( String mailto )
    {
    	GameActivity.getGameActivity().sendMail( mailto );
    }
	
	public static void showPage( String url )
	{
		GameActivity.getGameActivity().showPage(url);
	}

	public static String acceptAdsOffer(int lOfferType)
	{
		return GameActivity.getGameActivity().acceptAdsOffer(lOfferType);
	}
	
	public static void showDominiAppPage( String appId )
	{
		GameActivity.getGameActivity().showDominiAppPage( appId );
	}
	
	public static boolean isUnlocked()
	{
		return GameActivity.getGameActivity().m_bIsUnlocked;
	}
	
	public static boolean isAppRated()
	{
		return GameActivity.getGameActivity().isAppRated();
	}

	public static void unlockGame(String serialKey)
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.unlockGame(serialKey);
	}

	public static void resetPurchase()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.deUnlockGame();
	}

	public static void saveUnlockState()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.saveUnlockState();
	}


	public static void requestPurchaseItemInfo(String srProductIds)
	{
		// StringTokenizer skips empty tokens, so "a;;b;" gives the two ids a and b, and an empty
		// string gives an empty array; the ids are requested as the "inapp" product type.
		StringTokenizer st = new StringTokenizer(srProductIds, ";");

		ArrayList<String> vproductIds = new ArrayList<String>(st.countTokens());

		while( st.hasMoreTokens() )
			vproductIds.add(st.nextToken());

		String[] input_productIds = vproductIds.toArray(new String[vproductIds.size()]);

		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getBillingService().requestDetails(input_productIds, "inapp" );

	}

	/**
	 * The three extra arguments are not used; the purchase goes out with an empty custom name
	 * parameter.
	 */
	public static void startPurchaseItem(String productId, String arg1, String arg2, String arg3 )
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getBillingService().purchase( productId, "" );
	}

	public static void startPurchaseItem(String productId, String customNameParameter )
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getBillingService().purchase( productId, customNameParameter );
	}

	public static void consumePurchaseItem(String productId)
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getBillingService().consume( productId );
	}

	public static void acknowledgePurchaseItem(String productId)
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getBillingService().acknowledge( productId );
	}
	
	public static void showVideoAds()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getVideoAdsManager().showVideoAds();
	}
	
	public static void showVideoAds(String placement_tag)
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getVideoAdsManager().showVideoAds(placement_tag);
	}
	
	public static void loadInterstitialAds()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getVideoAdsManager().loadInterstitialAds();
	}
	
	public static void showInterstitialAds(String placement_tag)
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getVideoAdsManager().showInterstitialAds( placement_tag );
	}
	
	public static void showInterstitialAds()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();
		gameActivity.getVideoAdsManager().showInterstitialAds();
	}
	
	/**
	 * Disables sleep by setting keep-screen-on on the game view; the change is posted because view
	 * state is changed on the UI thread.
	 */
	public static void DisableSleepTimer()
	{
		GameActivity m_this = GameActivity.getGameActivity();
		m_this.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {               
		    	GameActivity.getGameActivity().mView.setKeepScreenOn(true);
		    }
		});
	}
	
	/**
	 * Reverses DisableSleepTimer by clearing keep-screen-on, again on the UI thread.
	 */
	public static void EnableSleepTimer()
	{
		GameActivity m_this = GameActivity.getGameActivity();
		m_this.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {               
		    	GameActivity.getGameActivity().mView.setKeepScreenOn(false);
		    }
		});
	}

	static public String getSystemLanguage()
	{
		// Only the language part of the default locale is returned, e.g. "en", with no region.
		String sysLanguage = Locale.getDefault().getLanguage();

		return sysLanguage;
	}

	public static void showVirtualKeyboard(Boolean show)
	{
		Context C = App.getApp().getBaseContext();
		InputMethodManager InputMethodManager = (android.view.inputmethod.InputMethodManager)App.getApp().getSystemService(C.INPUT_METHOD_SERVICE);

		if(show == true)
		{
			// toggleSoftInput toggles rather than only shows, so the keyboard's current state
			// decides the outcome; SHOW_FORCED keeps it up until it is hidden explicitly.
			InputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		else
		{
			// getCurrentFocus returns null when no view has focus; the window's decor view is used then.
			android.view.View focusView = GameActivity.getGameActivity().getCurrentFocus();
			if( focusView == null )
				focusView = GameActivity.getGameActivity().getWindow().getDecorView();
			InputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}
	
	class AdsType
	{
		final static public int Trailer = 0x00000001;
		final static public int Banner = 0x00000002;
		final static public int GameEndRegistered = 0x00000003;
	}
}
