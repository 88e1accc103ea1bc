/* Stand-in for Facebook Audience Network, which can not be built here: only what the app calls, and no ad ever loads. */
package com.facebook.ads;

public class AdError {
}
