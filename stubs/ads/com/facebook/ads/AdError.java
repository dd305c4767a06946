// Stand-in for the ad network SDK, which is not rebuilt here: only the members the app calls. No ad
// ever loads.
package com.facebook.ads;

/**
 * No error code or message here, unlike the SDK's AdError.
 */
public class AdError {
}
