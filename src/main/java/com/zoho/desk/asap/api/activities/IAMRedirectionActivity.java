/*
 * Activity that receives a sign-in redirect: on creation it passes itself to the ZohoDeskAPIImpl
 * singleton, which handles the redirect.
 */
package com.zoho.desk.asap.api.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

public class IAMRedirectionActivity extends AppCompatActivity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            ZohoDeskAPIImpl.getInstance().handleIAMRedirection(this);
        }

}
