package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the key under which a request
 * carries extras for the AdMob network.
 */
public class AdMobAdapter {
}
