// Stand-in for the MoPub ad SDK: the reason an ad did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
