// Stand-in for AppsFlyer ad revenue's MediationNetwork names.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    ironsource, applovinmax, googleadmob, fyber, appodeal, admost, topon, tradplus, yandex, chartboost, unity, customMediation
}
