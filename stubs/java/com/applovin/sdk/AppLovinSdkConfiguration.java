// Stand-in for the AppLovin SDK: the configuration handed to the initialisation listener (nothing read from it).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
