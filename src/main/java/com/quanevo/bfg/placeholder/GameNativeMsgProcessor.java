/*
 * Queues numbered messages, each carrying zero, one or two string arguments. Code on any thread
 * can post them, and a single consumer later delivers them in posting order to GameCoreLib through
 * onMessage, onMessage1 or onMessage2, chosen by argument count. The push path and the drain path
 * take the same ReentrantLock around the shared list, so a push waits while a drain is running.
 * The ID constants give the message numbers, and the nested classes give values that travel as
 * arguments, such as purchase states and ad event types.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class GameNativeMsgProcessor 
{
	public static final int EMsgGameUnlocked = 1000;
	public static final int EMsgBackPressed = 1001;
	
	public static final int EMsgBFG_onCreate = 2000;			// para- nothing
	public static final int EMsgBFG_ColdStart = 2001;			// para- resources path
	public static final int EMsgBFG_SplashComplete = 2002;		// para- nothing 
	
	public static final int EMsgBFG_CheckRateGame = 3000;		// para- nothing 
	
	public static final int EMsgBFG_IAPItemDetailsRequestResult = 5000; 		// para - result code, other, 
	public static final int EMsgBFG_IAPItemDetailsRequestResultWithJSON = 5001; // para - result code, JSON protocol, 
	
	public static final int EMsgBFG_OnPurchaseItemResult = 6000;  			// para - result code(APPurchaseState.java), order id, product id, purchase time(number of ms since 1970)
	public static final int EMsgBFG_OnPurchaseItemResultWithJSON = 6001; 	// para - result code, JSON protocol - 
	
	public static final int EMsgBFG_OnRedeemCodeResult = 7000;  			// para - result code(), transaction Id
	
	public static final int EMsgBFG_OnVideoAdsShowed = 8000;  			// para - event type
																		// para - additional parameters

	public static final int EMsgBFG_OnNotificationClick = 9000;  			// para - game state

	public static final int EMsgBFG_OnSubscriptionUpdateError = 11000;  			// para - subscription product id

	public static class IAPPurchaseState
	{
        public static final int E_UNKNOWN = -1;
        public static final int E_SUCCESS = 10;
        public static final int E_FAILURE = 11;
        public static final int E_RESTORED = 12;
		public static final int E_EMPTY_PURCHASED_SUBS_LIST = 13;
		public static final int E_EMPTY_PURCHASED_IAPP_LIST = 14;

        /**
         * Maps a billing response code to one of the states above: 0 and 7 both give E_SUCCESS, 12
         * gives E_RESTORED, and any other code, for example 1, falls through to E_FAILURE;
         * E_UNKNOWN and the two empty-list states are never returned here.
         */
        public static int FromInAppBillingResponceCodeToAPPurchaseState(int nInAppBillingResponseCode)
        {
            if (nInAppBillingResponseCode == 0) // billing result OK
            {
                return E_SUCCESS;
            }
            else if (nInAppBillingResponseCode == 7) // item already owned
            {
                return E_SUCCESS;
            }
            else if (nInAppBillingResponseCode == 12)
            {
                return E_RESTORED;
            }

            return E_FAILURE;
        }
	}

	public static class VideoAdsEventType
	{
		static public final int REWARD_ADS_STARTED = 1;
		static public final int REWARD_ADS_ENDED = 2;
		static public final int REWARD_ADS_REWARDED = 3;
		static public final int REWARD_ADS_FAILED = 4;
		static public final int REWARD_ADS_FAILED_LOADING = 5;
		static public final int REWARD_ADS_READY = 6;
		static public final int INTERSTITIAL_ADS_OPENED = 11;
		static public final int INTERSTITIAL_ADS_CLOSED = 12;
		static public final int INTERSTITIAL_ADS_SUCCEEDED = 13;
		static public final int INTERSTITIAL_ADS_FAILED = 14;
		static public final int INTERSTITIAL_ADS_READY = 15;
	}
	
	private class Message
	{
		int m_nID;
		ArrayList<String> m_vArgs;
		
		private Message(int nID)
		{
			m_nID = nID;
			m_vArgs = new ArrayList<String>();
		}
	}
	
	/**
	 * Pending messages in push order; only read or changed while m_mutex is held.
	 */
	private ArrayList<Message> m_vMessages = new ArrayList<Message>();
	private final ReentrantLock m_mutex = new ReentrantLock();
	
	public void pushMessage(int nID)
	{
		pushMessage(new Message(nID));
	}
	
	public void pushMessage(int nID, String srArg1)
	{
		Message message = new Message(nID);
		message.m_vArgs.add(srArg1);
		pushMessage(message);
	}
	
	public void pushMessage(int nID, String srArg1, String srArg2)
	{
		Message message = new Message(nID);
		message.m_vArgs.add(srArg1);
		message.m_vArgs.add(srArg2);
		pushMessage(message);
	}

	/**
	 * Every overload above funnels here, so the lock is taken in one place; any exception is
	 * logged rather than thrown to the caller.
	 */
	public void pushMessage(Message message) 
	{
		try 
		{
			m_mutex.lock();

			try 
			{
				m_vMessages.add(message);
			} 
			finally
			{
				m_mutex.unlock();
			}
		}
		catch (Exception e) 
		{
			Log.e("App", "Exception: " + Log.getStackTraceString(e));
		}
	}
	
	public void processMessages()
	{
		try 
		{
			m_mutex.lock();
			
			try
			{
				// The size is read again on every pass, so a message pushed from inside a
				// GameCoreLib callback on this same thread (the lock is reentrant) is delivered in
				// this pass and then cleared with the rest.
				for(int i = 0; i < m_vMessages.size(); i++)
				{
					Message message = m_vMessages.get(i);
					switch (message.m_vArgs.size())
					{
					case 0:
						GameCoreLib.onMessage(message.m_nID);
						break;
					case 1:
						GameCoreLib.onMessage1(message.m_nID, message.m_vArgs.get(0));
						break;
					case 2:
						GameCoreLib.onMessage2(message.m_nID, message.m_vArgs.get(0), message.m_vArgs.get(1));
						break;
					}
				}
				
				// Reached only if every callback returned normally; if one throws, the list keeps
				// all its messages and the next call delivers them again from the start.
				m_vMessages.clear();
			}
			finally 
			{
				 m_mutex.unlock();
			}
		} 
		catch (Exception e) 
		{
			Log.e("App", "Exception: " + Log.getStackTraceString(e));
		}
	}
	

};
