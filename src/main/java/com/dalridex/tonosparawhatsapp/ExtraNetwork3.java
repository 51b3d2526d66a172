// Stand-in for an ad network SDK adapter: the SDK is not part of this app, so it never has an ad to show.
package com.dalridex.tonosparawhatsapp;

public final class ExtraNetwork3 extends FallbackNetwork {
}
