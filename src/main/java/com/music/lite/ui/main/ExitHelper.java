package com.music.lite.ui.main;

import android.os.Process;

final class ExitHelper {

    /** Ends the app's process. */
    static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
