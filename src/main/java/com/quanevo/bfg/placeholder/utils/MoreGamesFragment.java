package com.quanevo.bfg.placeholder.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

import java.io.File;
import java.net.URL;

/**
 * The more-games panel of main_activity (moreGamesFrag). It shows the local copy of the more-games
 * page that WebsiteDownloader keeps, and its close button starts the game.
 */
public class MoreGamesFragment extends Fragment {

    private WebView webView;

    public MoreGamesFragment() {
        super(R.layout.more_games_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = view.findViewById(R.id.moreGamesWebView);
        view.findViewById(R.id.btn_close_more_games).setOnClickListener(v ->
                ((GameActivity) requireActivity()).runGameAfterMoreGamesIsShown());

        // The page address is a setting whose default is the address the resources name.
        final String url = System.getProperty("more_games.url", getString(R.string.more_games_page_url));
        final String rootDir = new File(requireContext().getCacheDir(), "moregames").getPath();
        // The page and what it links are fetched off the main thread; the cache keeps them two days.
        new Thread(() -> {
            String localUri = null;
            try {
                String file = new WebsiteDownloader(rootDir).DownloadFile(new URL(url), true);
                if (new File(file).length() > 0) {
                    localUri = WebsiteDownloader.remoteUrlToLocalUri(url, rootDir);
                }
            } catch (Exception e) {
                Log.e("App", "Exception: " + Log.getStackTraceString(e));
            }
            final String page = localUri;
            view.post(() -> showCachedPage(page));
        }).start();
    }

    private void showCachedPage(String localUri) {
        GameActivity activity = (GameActivity) getActivity();
        if (activity == null) return;
        activity.setIsMoreGamesCacheReady(localUri != null);
        if (localUri == null) return;
        SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
        editor.putLong(GameActivity.m_MoreGamesUpdated_at, System.currentTimeMillis());
        editor.apply();
        webView.loadUrl(localUri);
    }
}
