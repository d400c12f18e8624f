// Stand-in for the installer host's utilities (package com.wm.distman.install), which no registry
// serves. Only what the plug-in calls.
package com.wm.distman.install;

public class DistManUtils
{
    /**
     * Compares two dotted numeric versions part by part; a missing part counts as 0.
     * @return 1 when a is newer, 0 when both are equal, -1 when a is older
     */
    public static int compareVersions(String a, String b)
    {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++)
        {
            long aPart = i < aParts.length ? Long.parseLong(aParts[i].trim()) : 0;
            long bPart = i < bParts.length ? Long.parseLong(bParts[i].trim()) : 0;
            if (aPart != bPart)
            {
                return aPart > bPart ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Adds value to a comma-separated list. A null or empty list gives value; with unique, a value
     * already in the list leaves the list as it is.
     */
    public static String addToScalar(String scalar, String value, boolean unique)
    {
        if (scalar == null || scalar.isEmpty())
        {
            return value;
        }
        if (unique)
        {
            for (String entry : scalar.split(","))
            {
                if (entry.trim().equals(value))
                {
                    return scalar;
                }
            }
        }
        return scalar + "," + value;
    }
}
