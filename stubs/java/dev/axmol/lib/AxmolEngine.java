// Stand-in for the Axmol engine's AxmolEngine, which is not served. There is no GL thread here:
// runOnGLThread runs the Runnable on the main looper in its place.
package dev.axmol.lib;

import android.os.Handler;
import android.os.Looper;

public class AxmolEngine {

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
