/*
 * Stand-in for AdMob's adapter class (ads are not rebuilt here): it only names whose extras a
 * request carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
