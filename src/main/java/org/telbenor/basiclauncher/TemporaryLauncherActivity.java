/*
 * Closes itself as soon as it is created, so starting it shows no screen.
 */
package org.telbenor.basiclauncher;

import android.app.Activity;
import android.os.Bundle;

public class TemporaryLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
