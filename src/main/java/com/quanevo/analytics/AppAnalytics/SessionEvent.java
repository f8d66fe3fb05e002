/*
 * Gathers a named analytics event and its parameters. When sendEvent is called, it passes them to
 * AnalyticsWrapper together with the activity given at construction.
 */
package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;

import com.quanevo.analytics.AnalyticsWrapper;

import java.util.HashMap;

public class SessionEvent {

    protected  String m_srEventName;

    private HashMap<String, Object> m_vEventParams;
    private Activity m_gameGameActivity;

    public SessionEvent(Activity p_gameActivity, String eventName){

        super();

        m_gameGameActivity = p_gameActivity;
        m_srEventName = eventName;

        m_vEventParams = new HashMap<String, Object>();
    }

    public void addParam(String sParamName, Object objParamValue){

        // A repeated parameter name replaces the earlier value, because the map holds one value
        // per key.
        m_vEventParams.put(sParamName, objParamValue);
    }

    public void sendEvent(){

        AnalyticsWrapper.sendEvent(m_gameGameActivity, m_srEventName, m_vEventParams);
    }
}
