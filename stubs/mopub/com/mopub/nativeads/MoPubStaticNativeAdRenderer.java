// Stand-in for the MoPub ad SDK: a renderer that never renders, as no native ad ever loads.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
