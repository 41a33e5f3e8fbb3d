/*
 * Stand-in for the AdMob ads SDK (no ad network is reached here). It serves a plain placeholder
 * ad, answering later on the main looper, never inside the call.
 */
package com.google.ads;

/**
 * What a listener is told about; the code only compares it with its own ad.
 */
public interface Ad {
}
