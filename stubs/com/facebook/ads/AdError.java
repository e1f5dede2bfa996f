// Stand-in for the Facebook Audience Network SDK class of this name, which is not built here: it
// lets the app's ad code run and shows nothing but what the app renders itself.
package com.facebook.ads;

public class AdError {
}
