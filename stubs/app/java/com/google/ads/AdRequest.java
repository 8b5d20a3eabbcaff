/*
 * Stand-in for the ad service's request (com.google.ads.AdRequest): nothing is requested.
 */
package com.google.ads;

public class AdRequest {
}
