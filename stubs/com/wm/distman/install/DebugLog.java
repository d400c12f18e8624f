// Stand-in for the installer host's debug log (package com.wm.distman.install), which no registry
// serves. Only what the plug-in calls.
package com.wm.distman.install;

public class DebugLog
{
    /**
     * Writes the level and the message as one line to standard error.
     */
    public static void debug(int level, String message)
    {
        System.err.println(level + " " + message);
    }
}
