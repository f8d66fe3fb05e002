package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.BadgesRequest;
import com.zoho.desk.asap.api.repositorys.CommunityFollowRequest;
import com.zoho.desk.asap.api.repositorys.CommunityUserRequest;
import com.zoho.desk.asap.api.repositorys.GameAchievementRequest;
import com.zoho.desk.asap.api.repositorys.ScoreBoardRequest;
import com.zoho.desk.asap.api.repositorys.UserRepository;
import com.zoho.desk.asap.api.repositorys.UserStatisticsRequest;
import com.zoho.desk.asap.api.repositorys.UsersListRequest;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

/**
 * Static entry points for community user calls. Read-only lookups of a given user go through
 * sendAPI. Calls about the current user's follows go through sendAuthenticatedAPI and need a
 * signed-in user.
 */
public class ZDPortalUsersAPI {


    /**
     * Get a user's details
     * @param callback
     * @param user_id is unique identification of user
     * @param headers
     */
    public static void getUserDetails(String user_id, ZDPortalCallback.CommunityUserCallback callback, HashMap<String, String> headers){

        // Nothing is sent and the callback is never called until the SDK is initialised.
        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;


            // Sent without authentication, so any user's public details can be fetched without
            // signing in.
            usersAPIRepository.sendAPI(new CommunityUserRequest(usersAPIRepository, headers, callback, user_id, callback));

        }
    }

    /**
     * Get specific user's gameAchievements.
     * @param callback
     * @param user_id is unique identification of user
     * @param headers {@link HashMap<String,String>}
     */
    public static void getUserGameAchievements(ZDPortalCallback.GameAchievementCallback callback, String user_id, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

           usersAPIRepository.sendAPI(new GameAchievementRequest(usersAPIRepository, headers, callback, user_id, callback));

        }
    }

    /**
     * Get specific user's badges.
     * @param callback
     * @param user_id is unique identification of user
     * @param headers {@link HashMap<String,String>}
     */
    public static void getUserBadges(ZDPortalCallback.BadgesCallback callback, String user_id, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {


            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

            usersAPIRepository.sendAPI(new BadgesRequest(usersAPIRepository, headers, callback, user_id, callback));

        }
    }

    /**
     * Get users followed by the current user
     * @param callback
     * @param headers
     */
    public static void myFollowedUsers(ZDPortalCallback.UsersCallback callback, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

            // Authenticated because the list belongs to the signed-in user. No user id is taken.
            usersAPIRepository.sendAuthenticatedAPI(new UsersListRequest(usersAPIRepository, headers, callback, callback));

        }
    }

    /**
     * Unfollow a user
     * @param user_id is unique identification of user
     * @param callback Callback
     * @param headers
     */
    public static void unFollowUser(String user_id, ZDPortalCallback.CommunityFollowCallback callback, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

            // Follow and unfollow share CommunityFollowRequest. Only the boolean differs: false
            // here unfollows.
            usersAPIRepository.sendAuthenticatedAPI(new CommunityFollowRequest(usersAPIRepository, headers, callback, false, user_id, callback));

        }
    }

    /**
     * Follow a user
     * @param user_id is unique identification of user
     * @param callback Callback
     * @param headers
     */
    public static void followUser(String user_id, ZDPortalCallback.CommunityFollowCallback callback, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

            // true selects follow. Keep it opposite to unFollowUser.
            usersAPIRepository.sendAuthenticatedAPI(new CommunityFollowRequest(usersAPIRepository, headers, callback, true, user_id, callback));

        }
    }

    /**
     * Returns the given user's statistics
     * @param user_id is unique identification of user
     * @param callback UserStatisticsCallback
     * @param headers HashMap
     */
    public static void getUserStatistics(String user_id, ZDPortalCallback.UserStatisticsCallback callback, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

            usersAPIRepository.sendAPI(new UserStatisticsRequest(usersAPIRepository, headers, callback, user_id, callback));

        }
    }


    /**
     * Get scoreboard
     * @param callback
     * @param headers
     */
    public static void getScoreBoard(ZDPortalCallback.ScoreBoardCallback callback, String extra_param, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            UserRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;

            // extra_param is passed through unchanged, and null is not checked here.
            usersAPIRepository.sendAPI(new ScoreBoardRequest(usersAPIRepository, headers, callback, extra_param, callback));

        }
    }


}
