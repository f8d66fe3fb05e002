/*
 * Shows a sign-in web page in a landscape WebView and passes the token that page reports to
 * ZohoDeskManager. onViewCreated configures the WebView and loads the address read from the
 * helpdesk.login.url system property. It also wires a return button that pops the back stack or
 * finishes the activity. The page calls getJWT through the bridge object registered as
 * "AndroidBridge". That call starts the JWT sign-in and removes this fragment.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.cc5.R;

public class LoginFragment extends Fragment {

    /**
     * Assigned only in SetWebViewSettings, so onViewCreated must call that before loadUrl.
     */
    private WebView webView;
    // The sign-in page's address is a setting (helpdesk.login.url).
    private final String baseUrl = System.getProperty("helpdesk.login.url", "http://203.0.113.10:3000/");

    /**
     * Fragment inflates the layout passed to super itself, so no onCreateView override is needed.
     */
    public LoginFragment() {
        super(R.layout.login_fragment); // Устанавливаем разметку для фрагмента
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Locks the host activity to landscape while the sign-in page is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Настройка WebView и загрузка URL
        SetWebViewSettings(view);
        // Загрузка URL в WebView
        webView.loadUrl(baseUrl);

        // Обработчик для кнопки выхода
        ImageView returnToGameBtn = view.findViewById(R.id.btn_to_game);
        if (returnToGameBtn != null) {
            returnToGameBtn.setOnClickListener(v -> {
                // When there are back stack entries, popping returns to the previous screen
                // (ZohoDeskManager adds this fragment with addToBackStack); with none, the whole
                // activity closes.
                if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                    // Возвращаемся на предыдущий фрагмент
                    getParentFragmentManager().popBackStack();
                } else {
                    requireActivity().finish();
                }
            });
        }
    }
    /**
     * JavaScript and DOM storage are enabled so the page can run and call the bridge.
     * LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are stale. The mixed-content
     * setting is guarded because it exists only from API 21.
     */
    private void SetWebViewSettings(View view) {
        webView = view.findViewById(R.id.loginwebview);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true); // Включаем JS
            webSettings.setDomStorageEnabled(true); // Включаем DOM-хранилище
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // Включаем разрешение доступа к контенту
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // Отключаем вертикальные прокручиваемые полосы
            webView.setVerticalScrollBarEnabled(false);

            // Добавляем интерфейс для получения JWT
            webView.addJavascriptInterface(new WebAppInterface(), "AndroidBridge");
        }
    }

    private void closeFragment() {
        getParentFragmentManager().popBackStack();
    }


    private class WebAppInterface {
        @JavascriptInterface
        public void getJWT(String token) {
            Toast.makeText(getContext(), "Received token", Toast.LENGTH_LONG).show();
            // registerUserWithJWT shows the progress bar on the UI thread and opens the portal
            // home once sign-in succeeds.
            ZohoDeskManager.getInstance().registerUserWithJWT(token);
            // Removes this fragment right away, without waiting for the sign-in result.
            closeFragment();
        }
    }
}
