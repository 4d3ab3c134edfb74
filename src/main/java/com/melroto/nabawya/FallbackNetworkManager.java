/*
 * Keeps static ad fallback network instances, forwards activity lifecycle calls to whichever of
 * them exist, and walks a shared fallback index to pick a network when a view asks for one. All
 * state is static, so every manager instance shares the index and the network objects. The three
 * dispatch methods call the networks in the same fixed order. showFallbackNetwork advances the
 * index, and resetFallbackIndex sets it back to 0 so the walk can start over.
 */
package com.melroto.nabawya;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements FallbackNetworkListener {
    /**
     * loggingEnabled gates both the extra step in the static initializer and the choice inside
     * showFallbackNetwork.
     */
    private static final boolean loggingEnabled = false;
    private static final boolean retryEnabled = false;

    private static int networkSlotC = -1;
    private static int networkSlotD = -1;
    private static int networkSlotE = -1;
    private static int networkSlotF = -1;
    private static int networkSlotG = -1;
    private static int networkSlotH = -1;
    private static int networkSlotI = 0;
    private static int networkSlotJ = -1;
    private static int networkSlotK = -1;
    private static int networkSlotL = -1;
    private static int networkSlotM = -1;
    private static int networkSlotN = -1;
    private static int networkSlotO = -1;
    private static int networkSlotP = -1;
    private static int networkSlotQ = -1;
    private static int networkSlotR = -1;
    private static int networkSlotS = -1;
    private static int networkSlotT = -1;
    private static int networkSlotU = -1;
    private static int networkSlotV = -1;
    private static int networkSlotW = -1;
    private static int networkSlotX = -1;
    private static int networkSlotY = -1;
    private static int networkSlotZ = -1;
    private static int networkSlotUpperA = -1;
    private static int networkSlotUpperB = -1;
    private static int networkSlotUpperC = -1;
    private static int networkSlotUpperD = -1;
    private static int networkSlotUpperE = -1;
    private static int networkSlotUpperF = -1;

    /**
     * Shared by all instances and 0 by default. It grows by at least one on each
     * showFallbackNetwork call with a non-null view, and only resetFallbackIndex lowers it.
     */
    private static int currentFallbackIndex;
    /**
     * Upper bound of the walk in showFallbackNetwork; an index past it ends the walk with no
     * network.
     */
    private static final int maxFallbackIndex;

    /**
     * All network fields start null. Only leadBoltNetwork is assigned in this class, lazily inside
     * showFallbackNetwork.
     */
    private static FallbackNetworkZeta zetaNetwork;
    private static FallbackNetworkEta etaNetwork;
    private static FallbackNetworkTheta thetaNetwork;
    private static SettingsModule settingsModule;
    private static DisabledFallbackNetworkAlpha alphaNetwork;
    private static NetworkModule networkModule;
    private static LeadBoltNetwork leadBoltNetwork;
    private static FallbackNetworkIota iotaNetwork;
    private static DisabledFallbackNetworkDelta deltaNetwork;
    private static FallbackNetworkKappa kappaNetwork;
    private static DisabledFallbackNetworkEpsilon epsilonNetwork;
    private static FallbackNetworkLambda lambdaNetwork;
    private static DisabledFallbackNetworkGamma gammaNetwork;
    private static DisabledFallbackNetworkBeta betaNetwork;
    private static FallbackNetworkMu muNetwork;

    private static boolean isLoaded = false;

    static {
        // loggingEnabled is false, so max stays 0 and maxFallbackIndex is Math.max(0, 9) = 9. With
        // loggingEnabled true, max would be 1 and the result still 9.
        int max = 0;
        if (loggingEnabled) {
            max = max + 1;
        }
        maxFallbackIndex = Math.max(max, 9);
    }

    /**
     * Calls onCreate on each network that exists and skips the null ones, in the same order that
     * dispatchResume and dispatchPause use.
     */
    static void dispatchCreate(Activity activity) {
        if (zetaNetwork != null) {
            zetaNetwork.onCreate(activity);
        }
        if (etaNetwork != null) {
            etaNetwork.onCreate(activity);
        }
        if (thetaNetwork != null) {
            thetaNetwork.onCreate(activity);
        }
        if (settingsModule != null) {
            settingsModule.onCreate(activity);
        }
        if (alphaNetwork != null) {
            alphaNetwork.onCreate(activity);
        }
        if (networkModule != null) {
            networkModule.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (iotaNetwork != null) {
            iotaNetwork.onCreate(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onCreate(activity);
        }
        if (kappaNetwork != null) {
            kappaNetwork.onCreate(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onCreate(activity);
        }
        if (lambdaNetwork != null) {
            lambdaNetwork.onCreate(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onCreate(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onCreate(activity);
        }
        if (muNetwork != null) {
            muNetwork.onCreate(activity);
        }
    }

    /**
     * Same order and null checks as dispatchCreate, forwarding onResume instead.
     */
    static void dispatchResume(Activity activity) {
        if (zetaNetwork != null) {
            zetaNetwork.onResume(activity);
        }
        if (etaNetwork != null) {
            etaNetwork.onResume(activity);
        }
        if (thetaNetwork != null) {
            thetaNetwork.onResume(activity);
        }
        if (settingsModule != null) {
            settingsModule.onResume(activity);
        }
        if (alphaNetwork != null) {
            alphaNetwork.onResume(activity);
        }
        if (networkModule != null) {
            networkModule.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (iotaNetwork != null) {
            iotaNetwork.onResume(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onResume(activity);
        }
        if (kappaNetwork != null) {
            kappaNetwork.onResume(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onResume(activity);
        }
        if (lambdaNetwork != null) {
            lambdaNetwork.onResume(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onResume(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onResume(activity);
        }
        if (muNetwork != null) {
            muNetwork.onResume(activity);
        }
    }

    /**
     * Same order and null checks as dispatchCreate, forwarding onPause instead.
     */
    static void dispatchPause(Activity activity) {
        if (zetaNetwork != null) {
            zetaNetwork.onPause(activity);
        }
        if (etaNetwork != null) {
            etaNetwork.onPause(activity);
        }
        if (thetaNetwork != null) {
            thetaNetwork.onPause(activity);
        }
        if (settingsModule != null) {
            settingsModule.onPause(activity);
        }
        if (alphaNetwork != null) {
            alphaNetwork.onPause(activity);
        }
        if (networkModule != null) {
            networkModule.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (iotaNetwork != null) {
            iotaNetwork.onPause(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onPause(activity);
        }
        if (kappaNetwork != null) {
            kappaNetwork.onPause(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onPause(activity);
        }
        if (lambdaNetwork != null) {
            lambdaNetwork.onPause(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onPause(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onPause(activity);
        }
        if (muNetwork != null) {
            muNetwork.onPause(activity);
        }
    }

    static void findActiveModules() {
    }

    static void findLoadedModules() {
    }

    static void clearModules() {
    }

    @Override
    public final void showFallbackNetwork(Activity activity, View fallbackableView) {
        FallbackNetwork fallbackNetwork;

        // A null view does nothing and leaves the index unchanged.
        if (fallbackableView != null) {
            // Example: with currentFallbackIndex at 0 the walk starts at 1, and the field becomes
            // 1 even if no network is found, so the next call starts at 2.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            while (true) {
                // With loggingEnabled false, every index is skipped: from 1 the walk steps up to
                // 10, which exceeds 9, and it stops here with no network.
                if (index > maxFallbackIndex) {
                    fallbackNetwork = null;
                    break;
                }

                // only the LeadBolt slot can be chosen, and only while logging is enabled
                if (!loggingEnabled || index != -1) {
                    index++;
                    continue;
                }

                // Records the chosen index so that the next call starts after it.
                currentFallbackIndex = index;

                // Created on first choice and reused by later calls.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }

                fallbackNetwork = leadBoltNetwork;
                break;
            }

            if (fallbackNetwork != null) {
                // The manager registers itself as the listener and marks the network active before
                // the view lookup.
                fallbackNetwork.listener = this;
                fallbackNetwork.active = true;
            }

            if (fallbackNetwork != null) {
                // Looks up a child of fallbackableView using the network's getPriority() value;
                // canShowIn runs only when a child is found.
                View view = ViewFinder.findChild(fallbackableView, fallbackNetwork.getPriority());

                if (view != null) {
                    fallbackNetwork.canShowIn(activity, view);
                }
            }
        }
    }

    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

}
