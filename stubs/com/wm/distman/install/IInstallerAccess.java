// Stand-in for the installer host's access interface (package com.wm.distman.install), which no
// registry serves. Only what the plug-in calls; the stand-in host Installer implements it.
package com.wm.distman.install;

public interface IInstallerAccess
{
    /** True in the installer, false in the enabler/disabler. */
    boolean isInstaller();

    InstallerProductProps getInstallerProductProps();

    int getEncryptionLevel();
}
