/*
 * Keeps one static slot for each ad network type, plus a shared cursor used to pick fallback
 * networks. The lifecycle methods pass an activity's created, resumed and paused events to each
 * slot that already holds a network, in one fixed order, and skip null slots. showNextFallback
 * moves the cursor one step and searches upward for a network. If it finds one, it attaches this
 * instance as the network's listener and shows the network inside a view inflated in place of the
 * given one. All fields are static, so every instance shares the same networks and cursor.
 * resetFallbackIndex rewinds the cursor so the next search starts over.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements FallbackListener {
    /**
     * The network slots start null and are filled only on demand. In this class only the LeadBolt
     * slot is ever assigned, lazily inside showNextFallback; until then each lifecycle forward
     * finds it null and skips it.
     */
    private static BannerNetwork bannerNetwork;
    private static InterstitialNetwork interstitialNetwork;
    private static NativeNetwork nativeNetwork;
    private static NullAdNetwork nullAdNetwork;
    private static ExtraNetwork extraNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static ExtraNetwork2 extraNetwork2;
    private static NullAdNetwork4 nullAdNetwork4;
    private static ExtraNetwork3 extraNetwork3;
    private static NullAdNetwork5 nullAdNetwork5;
    private static ExtraNetwork4 extraNetwork4;
    private static NullAdNetwork3 nullAdNetwork3;
    private static NullAdNetwork2 nullAdNetwork2;
    private static ExtraNetwork5 extraNetwork5;
    /**
     * Shared position of the fallback search. It defaults to 0, is raised by exactly one on each
     * showNextFallback call with a non-null view, and is set back to 0 by resetFallbackIndex.
     */
    private static int currentFallbackIndex;
    /**
     * Compile-time constant read in two places: the search condition in showNextFallback and the
     * first operand of maxFallbackIndex. While it is false, the condition that skips an index
     * holds for every index, so the search never picks a network.
     */
    private static final boolean leadBoltEnabled = false;
    private static final boolean testMode = false;
    private static int networkIndex1;
    private static int networkIndex2;
    private static int networkIndex3;
    private static int networkIndex4;
    private static int networkIndex5;
    private static int networkIndex6;
    private static int networkIndex7;
    private static int networkIndex8;
    private static int networkIndex9;
    private static int networkIndex10;
    private static int networkIndex11;
    private static int networkIndex12;
    private static int networkIndex13;
    private static int networkIndex14;
    private static int networkIndex15;
    private static int networkIndex16;
    private static int networkIndex17;
    private static int networkIndex18;
    private static int networkIndex19;
    private static int networkIndex20;
    private static int networkIndex21;
    private static int networkIndex22;
    private static int networkIndex23;
    private static int networkIndex24;
    private static int networkIndex25;
    private static int networkIndex26;
    private static int networkIndex27;
    private static int networkIndex28;
    private static boolean networksInitialized;
    /**
     * Inclusive upper bound of the fallback search, fixed once during class initialization.
     */
    private static final int maxFallbackIndex;

    static {
        FallbackAdManager.networkIndex1 = -1;
        FallbackAdManager.networkIndex2 = -1;
        FallbackAdManager.networkIndex3 = -1;
        FallbackAdManager.networkIndex4 = -1;
        FallbackAdManager.networkIndex5 = -1;
        FallbackAdManager.networkIndex6 = 0;
        FallbackAdManager.networkIndex7 = -1;
        FallbackAdManager.networkIndex8 = -1;
        FallbackAdManager.networkIndex9 = -1;
        FallbackAdManager.networkIndex10 = -1;
        FallbackAdManager.networkIndex11 = -1;
        FallbackAdManager.networkIndex12 = -1;
        FallbackAdManager.networkIndex13 = -1;
        FallbackAdManager.networkIndex14 = -1;
        FallbackAdManager.networkIndex15 = -1;
        FallbackAdManager.networkIndex16 = -1;
        FallbackAdManager.networkIndex17 = -1;
        FallbackAdManager.networkIndex18 = -1;
        FallbackAdManager.networkIndex19 = -1;
        FallbackAdManager.networkIndex20 = -1;
        FallbackAdManager.networkIndex21 = -1;
        FallbackAdManager.networkIndex22 = -1;
        FallbackAdManager.networkIndex23 = -1;
        FallbackAdManager.networkIndex24 = -1;
        FallbackAdManager.networkIndex25 = -1;
        FallbackAdManager.networkIndex26 = -1;
        FallbackAdManager.networkIndex27 = -1;
        FallbackAdManager.networkIndex28 = -1;
        FallbackAdManager.networksInitialized = false;
        // Worked value: with leadBoltEnabled false this is Math.max(0, 9) = 9, and with it true it
        // is Math.max(1, 9) = 9, so the bound is 9 either way.
        maxFallbackIndex = Math.max(FallbackAdManager.leadBoltEnabled ? 1 : 0, 9);
    }

    /**
     * Holds no per-instance state. An instance matters only as the FallbackListener handed to the
     * chosen network.
     */
    public FallbackAdManager() {
        super();
    }

    /**
     * Calls onActivityCreated on each existing network in this order: banner, interstitial,
     * native, then the remaining slots. onActivityResumed and onActivityPaused use the same order,
     * so each network sees every event at the same place relative to the others. Calling this
     * before any network exists does nothing.
     */
    static void onActivityCreated(Activity activity) {
        if(FallbackAdManager.bannerNetwork != null) {
            FallbackAdManager.bannerNetwork.onActivityCreated(activity);
        }

        if(FallbackAdManager.interstitialNetwork != null) {
            FallbackAdManager.interstitialNetwork.onActivityCreated(activity);
        }

        if(FallbackAdManager.nativeNetwork != null) {
            FallbackAdManager.nativeNetwork.onActivityCreated(activity);
        }

        if(FallbackAdManager.nullAdNetwork != null) {
            FallbackAdManager.nullAdNetwork.onActivityCreated(activity);
        }

        if(FallbackAdManager.extraNetwork != null) {
            FallbackAdManager.extraNetwork.onActivityCreated(activity);
        }

        if(FallbackAdManager.leadBoltNetwork != null) {
            FallbackAdManager.leadBoltNetwork.onActivityCreated(activity);
        }

        if(FallbackAdManager.extraNetwork2 != null) {
            FallbackAdManager.extraNetwork2.onActivityCreated(activity);
        }

        if(FallbackAdManager.nullAdNetwork4 != null) {
            FallbackAdManager.nullAdNetwork4.onActivityCreated(activity);
        }

        if(FallbackAdManager.extraNetwork3 != null) {
            FallbackAdManager.extraNetwork3.onActivityCreated(activity);
        }

        if(FallbackAdManager.nullAdNetwork5 != null) {
            FallbackAdManager.nullAdNetwork5.onActivityCreated(activity);
        }

        if(FallbackAdManager.extraNetwork4 != null) {
            FallbackAdManager.extraNetwork4.onActivityCreated(activity);
        }

        if(FallbackAdManager.nullAdNetwork3 != null) {
            FallbackAdManager.nullAdNetwork3.onActivityCreated(activity);
        }

        if(FallbackAdManager.nullAdNetwork2 != null) {
            FallbackAdManager.nullAdNetwork2.onActivityCreated(activity);
        }

        if(FallbackAdManager.extraNetwork5 != null) {
            FallbackAdManager.extraNetwork5.onActivityCreated(activity);
        }
    }

    static void onActivityStarted() {
        if(FallbackAdManager.bannerNetwork != null) {
            BannerNetwork network = FallbackAdManager.bannerNetwork;
        }

        if(FallbackAdManager.interstitialNetwork != null) {
            InterstitialNetwork network = FallbackAdManager.interstitialNetwork;
        }

        if(FallbackAdManager.nativeNetwork != null) {
            NativeNetwork network = FallbackAdManager.nativeNetwork;
        }

        if(FallbackAdManager.nullAdNetwork != null) {
            NullAdNetwork network = FallbackAdManager.nullAdNetwork;
        }

        if(FallbackAdManager.extraNetwork != null) {
            ExtraNetwork network = FallbackAdManager.extraNetwork;
        }

        if(FallbackAdManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = FallbackAdManager.leadBoltNetwork;
        }

        if(FallbackAdManager.extraNetwork2 != null) {
            ExtraNetwork2 network = FallbackAdManager.extraNetwork2;
        }

        if(FallbackAdManager.nullAdNetwork4 != null) {
            NullAdNetwork4 network = FallbackAdManager.nullAdNetwork4;
        }

        if(FallbackAdManager.extraNetwork3 != null) {
            ExtraNetwork3 network = FallbackAdManager.extraNetwork3;
        }

        if(FallbackAdManager.nullAdNetwork5 != null) {
            NullAdNetwork5 network = FallbackAdManager.nullAdNetwork5;
        }

        if(FallbackAdManager.extraNetwork4 != null) {
            ExtraNetwork4 network = FallbackAdManager.extraNetwork4;
        }

        if(FallbackAdManager.nullAdNetwork3 != null) {
            NullAdNetwork3 network = FallbackAdManager.nullAdNetwork3;
        }

        if(FallbackAdManager.nullAdNetwork2 != null) {
            NullAdNetwork2 network = FallbackAdManager.nullAdNetwork2;
        }

        if(FallbackAdManager.extraNetwork5 != null) {
            ExtraNetwork5 network = FallbackAdManager.extraNetwork5;
        }
    }

    /**
     * Passes the resumed activity to each created network in the same order as onActivityCreated,
     * skipping null slots.
     */
    static void onActivityResumed(Activity activity) {
        if(FallbackAdManager.bannerNetwork != null) {
            FallbackAdManager.bannerNetwork.onActivityResumed(activity);
        }

        if(FallbackAdManager.interstitialNetwork != null) {
            FallbackAdManager.interstitialNetwork.onActivityResumed(activity);
        }

        if(FallbackAdManager.nativeNetwork != null) {
            FallbackAdManager.nativeNetwork.onActivityResumed(activity);
        }

        if(FallbackAdManager.nullAdNetwork != null) {
            FallbackAdManager.nullAdNetwork.onActivityResumed(activity);
        }

        if(FallbackAdManager.extraNetwork != null) {
            FallbackAdManager.extraNetwork.onActivityResumed(activity);
        }

        if(FallbackAdManager.leadBoltNetwork != null) {
            FallbackAdManager.leadBoltNetwork.onActivityResumed(activity);
        }

        if(FallbackAdManager.extraNetwork2 != null) {
            FallbackAdManager.extraNetwork2.onActivityResumed(activity);
        }

        if(FallbackAdManager.nullAdNetwork4 != null) {
            FallbackAdManager.nullAdNetwork4.onActivityResumed(activity);
        }

        if(FallbackAdManager.extraNetwork3 != null) {
            FallbackAdManager.extraNetwork3.onActivityResumed(activity);
        }

        if(FallbackAdManager.nullAdNetwork5 != null) {
            FallbackAdManager.nullAdNetwork5.onActivityResumed(activity);
        }

        if(FallbackAdManager.extraNetwork4 != null) {
            FallbackAdManager.extraNetwork4.onActivityResumed(activity);
        }

        if(FallbackAdManager.nullAdNetwork3 != null) {
            FallbackAdManager.nullAdNetwork3.onActivityResumed(activity);
        }

        if(FallbackAdManager.nullAdNetwork2 != null) {
            FallbackAdManager.nullAdNetwork2.onActivityResumed(activity);
        }

        if(FallbackAdManager.extraNetwork5 != null) {
            FallbackAdManager.extraNetwork5.onActivityResumed(activity);
        }
    }

    static void onActivityStopped() {
        if(FallbackAdManager.bannerNetwork != null) {
            BannerNetwork network = FallbackAdManager.bannerNetwork;
        }

        if(FallbackAdManager.interstitialNetwork != null) {
            InterstitialNetwork network = FallbackAdManager.interstitialNetwork;
        }

        if(FallbackAdManager.nativeNetwork != null) {
            NativeNetwork network = FallbackAdManager.nativeNetwork;
        }

        if(FallbackAdManager.nullAdNetwork != null) {
            NullAdNetwork network = FallbackAdManager.nullAdNetwork;
        }

        if(FallbackAdManager.extraNetwork != null) {
            ExtraNetwork network = FallbackAdManager.extraNetwork;
        }

        if(FallbackAdManager.leadBoltNetwork != null) {
            LeadBoltNetwork network = FallbackAdManager.leadBoltNetwork;
        }

        if(FallbackAdManager.extraNetwork2 != null) {
            ExtraNetwork2 network = FallbackAdManager.extraNetwork2;
        }

        if(FallbackAdManager.nullAdNetwork4 != null) {
            NullAdNetwork4 network = FallbackAdManager.nullAdNetwork4;
        }

        if(FallbackAdManager.extraNetwork3 != null) {
            ExtraNetwork3 network = FallbackAdManager.extraNetwork3;
        }

        if(FallbackAdManager.nullAdNetwork5 != null) {
            NullAdNetwork5 network = FallbackAdManager.nullAdNetwork5;
        }

        if(FallbackAdManager.extraNetwork4 != null) {
            ExtraNetwork4 network = FallbackAdManager.extraNetwork4;
        }

        if(FallbackAdManager.nullAdNetwork3 != null) {
            NullAdNetwork3 network = FallbackAdManager.nullAdNetwork3;
        }

        if(FallbackAdManager.nullAdNetwork2 != null) {
            NullAdNetwork2 network = FallbackAdManager.nullAdNetwork2;
        }

        if(FallbackAdManager.extraNetwork5 != null) {
            ExtraNetwork5 network = FallbackAdManager.extraNetwork5;
        }
    }

    /**
     * Passes the paused activity to each created network in the same order as the other forwards.
     * A network created after this call does not receive this pause.
     */
    static void onActivityPaused(Activity activity) {
        if(FallbackAdManager.bannerNetwork != null) {
            FallbackAdManager.bannerNetwork.onActivityPaused(activity);
        }

        if(FallbackAdManager.interstitialNetwork != null) {
            FallbackAdManager.interstitialNetwork.onActivityPaused(activity);
        }

        if(FallbackAdManager.nativeNetwork != null) {
            FallbackAdManager.nativeNetwork.onActivityPaused(activity);
        }

        if(FallbackAdManager.nullAdNetwork != null) {
            FallbackAdManager.nullAdNetwork.onActivityPaused(activity);
        }

        if(FallbackAdManager.extraNetwork != null) {
            FallbackAdManager.extraNetwork.onActivityPaused(activity);
        }

        if(FallbackAdManager.leadBoltNetwork != null) {
            FallbackAdManager.leadBoltNetwork.onActivityPaused(activity);
        }

        if(FallbackAdManager.extraNetwork2 != null) {
            FallbackAdManager.extraNetwork2.onActivityPaused(activity);
        }

        if(FallbackAdManager.nullAdNetwork4 != null) {
            FallbackAdManager.nullAdNetwork4.onActivityPaused(activity);
        }

        if(FallbackAdManager.extraNetwork3 != null) {
            FallbackAdManager.extraNetwork3.onActivityPaused(activity);
        }

        if(FallbackAdManager.nullAdNetwork5 != null) {
            FallbackAdManager.nullAdNetwork5.onActivityPaused(activity);
        }

        if(FallbackAdManager.extraNetwork4 != null) {
            FallbackAdManager.extraNetwork4.onActivityPaused(activity);
        }

        if(FallbackAdManager.nullAdNetwork3 != null) {
            FallbackAdManager.nullAdNetwork3.onActivityPaused(activity);
        }

        if(FallbackAdManager.nullAdNetwork2 != null) {
            FallbackAdManager.nullAdNetwork2.onActivityPaused(activity);
        }

        if(FallbackAdManager.extraNetwork5 != null) {
            FallbackAdManager.extraNetwork5.onActivityPaused(activity);
        }
    }

    static void onActivityDestroyed() {
    }

    @Override
    public final void resetFallbackIndex() {
        new StringBuilder("resetting mCurrentFallbackIndex from ").append(FallbackAdManager.currentFallbackIndex).append(" to 0");
        FallbackAdManager.currentFallbackIndex = 0;
    }

    @Override
    public final void showNextFallback(Activity activity, View view) {
        if(view != null) {
            new StringBuilder("getNextFallbackNetwork - mCurrentFallbackIndex is: ").append(FallbackAdManager.currentFallbackIndex);
            new StringBuilder("getNextFallbackNetwork starting from: ").append(FallbackAdManager.currentFallbackIndex + 1);
            int index = FallbackAdManager.currentFallbackIndex + 1;
            // The value is stored before the loop, so a search that finds nothing still advances
            // the shared cursor. Worked example with the current constants: cursor 0 becomes 1,
            // the loop skips 1 through 9, stops at 10 because 10 > 9, picks nothing and shows
            // nothing. The cursor stays at 1, so the next call starts at 2.
            FallbackAdManager.currentFallbackIndex = index;
            FallbackNetwork network;
            while(true) {
                // The bound is inclusive: index 9 is still checked, and only 10 ends the search
                // with a null result. From the tenth call after a reset onward, the start index is
                // already above 9, so this first check ends the loop at once.
                if(index > FallbackAdManager.maxFallbackIndex) {
                    network = null;
                    break;
                }

                // LeadBolt is the only network that can be chosen, and only at its configured index
                if(!FallbackAdManager.leadBoltEnabled || index != -1) {
                    ++index;
                    continue;
                }

                // The network is created on its first selection and kept in its static slot. Later
                // selections and the lifecycle forwards then reuse the same instance.
                if(FallbackAdManager.leadBoltNetwork == null) {
                    FallbackAdManager.leadBoltNetwork = new LeadBoltNetwork();
                }

                network = FallbackAdManager.leadBoltNetwork;
                new StringBuilder("chose LeadBolt, index: ").append(index);
                break;
            }

            // The listener and the fallback flag are set before showInView is called, so both are
            // in place when the network renders.
            if(network != null) {
                network.listener = this;
                network.isFallback = true;
            }

            if(network != null) {
                // The network's view id decides what ViewFinder.inflateInPlace puts in place of
                // the given view. A null result means nothing is shown.
                View container = ViewFinder.inflateInPlace(view, network.getViewId());
                if(container != null) {
                    network.showInView(activity, container);
                }
            }
        }
    }
}
