// Stand-in for Facebook Audience Network's AdError (no ad network is reachable here).
package com.facebook.ads;

/**
 * Unlike the SDK class, this carries no error code or message.
 */
public class AdError {
}
