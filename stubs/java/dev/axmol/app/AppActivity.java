// Stand-in for the Axmol engine's AppActivity, which is not served: a plain Activity with no
// GL surface, so that FullActivity's own code runs.
package dev.axmol.app;

import android.app.Activity;

public class AppActivity extends Activity {
}
