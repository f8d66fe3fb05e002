// Stand-in for the AppLovin MAX SDK: the reward granted by a rewarded ad (the game reads nothing from it).
package com.applovin.mediation;

public interface MaxReward {
}
