package com.zallador.apx.install;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerProductProps;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;

public class APXInstallMessages extends ListResourceBundle
{
    public Object[][] getContents()
    {
        // ListResourceBundle builds its lookup from this array. Every key must be a String, and no
        // key or value may be null.
        return contents;
    }

    public static final Object[][] contents =
    {
            // Product Names
        { "APX.personaLabel" , "ApplinX" },
        { "APX.personaText" , "ApplinX" },

        // Node Names
        { "APX_Root" , "ApplinX" },
        { "APX_dotnetAddinNotSupported" , "Since Microsoft Visual Studio is not installed on your machine, the installer cannot install ApplinX Visual Studio Add-in." },
        { "APX_dotnetAddinCheckLabel" , "(Requires Microsoft Visual Studio)" },
        { "APX_Administrator" , "Administration"                   },
        { "APX_Administrator.description" , "Lets you administer the ApplinX server." },
        { "APX_Designer"            , "ApplinX"                },
        { "APX_Designer.description"   , "Lets you create Web services and Web applications that retrieve data from core systems user interfaces." },
        { "APX_Designer.group"         , "Designer"                },
        { "APX_Server"              , "Server"                 },
        { "APX_ServerServiceLabel"     , "ZallaDor ApplinX Server" },
        { "APX_Server.description"     , "Lets you run Web services and Web applications that retrieve data from core system user interfaces." },
        { "APX_Framework.group"        , "ApplinX"},
        { "APX_FrameworkDotNet"        , "Framework for .NET"     },
        { "APX_FrameworkDotNet.description", "Lets you develop ApplinX Web applications for .NET. For complete functionality, also install Visual Studio Add-in." },
        { "APX_FrameworkJsp"           , "Framework for JSP"     },
        { "APX_FrameworkJsp.description", "Lets you develop ApplinX Web applications for JSP in Java." },
        { "APX_VSAddIn"             , "Visual Studio Add-in"},
        { "APX_VSAddIn.description" , "Lets you generate .NET classes and Web pages to use with ApplinX applications. Microsoft Visual Studio (2010, 2012 or 2015), Visual J# Redistributable Package and .NET Framework 2.0 must be installed before you can install this component."},
        { "APX_SAP"                    , "ApplinX SAP"              },
        { "APX_SAP.description"        , "Let's you integrate ApplinX with SAP NetWeaver"},

        // Labels
        { "APX_LicenseLabel"         , "License file:"            },
        { "APX_InstallAsLabel"         , "Install as:"            },
        { "APX_ApplicationCheckBoxIndex",      "Application"},
        { "APX_ServiceCheckBoxIndex",          "Service"},
        { "APX_MigrateCheckBoxText",            "Migrate previous ApplinX data"},
        { "APX_MigrateLabel",          "Location of previous ApplinX installation:"},
        { "APX_PortsLabel",            "Ports"},
        { "APX_ServerDescriptionText", "If you specify multiple instances of an Applinx component on the same machine, you must specify unique ports for each instance."},
        { "APX_ServerPortLabel",       "ApplinX server port:"},
        { "APX_SSLPortLabel",       "SSL port:"},
        { "APX_HTTPServerPortLabel",   "HTTP server port:"},
        { "APX_WSSPortLabel",          "Web Service Stack port:"},
        { "APX_AdministrationPortLabel","Administration port:"},
        { "APX_AJPPortLabel",          "AJP port:"},
        { "APX_RestoreButtonLabel",    "Restore Defaults"},
        { "APX_RestoreButtonPanelLabel",    ""},

        // List of Error messages
        { "APX_WSSUnderOSGiIntegrationError","Error deploying ApplinX Web Services Stack adapter."                                                      },
        { "APX_AdminShortcutCreationError"  ,"Error editing administration shortcut."                                          },
        { "APX_AdminShortcutDeletionError"  ,"Error deleting shortcut of previous Administration installation."                 },
        { "APX_ServerShortcutCreationError" ,"Error editing server shortcuts."                                                 },
        { "APX_ServerShortcutDeletionError" ,"Error deleting shortcut of previous Server installation."                        },
        { "APX_DesignerShortcutCreationError" ,"Error editing designer shortcuts."                                             },
        { "APX_DesignerInstallationError"   ,"Error while installing ApplinX Designer plug-in within Software AG Designer."   },
        { "APX_BrowserEditError"            ,"Can't edit browser in gxadmin.prp."},
        { "APX_LicenseValidationError"      ,"Specify a valid license file."                                                   },
        { "APX_MigrationPathValidationError","Specify a path of an existing ApplinX installation to be migrated."              },
        { "APX_MigrationPathIsIncorrect"    ,"The directory you selected does not contain an installation of ApplinX. Ensure that you select the directory where your previous ApplinX installation is located." },
        { "APX_PortNotValidError"           ,"Specify a port between 0 and 65536."                                              },
        { "APX_BatchEditError"              ,"Error replacing tokens in script files."                                              },
        { "APX_ShEditError"                ,"Error replacing tokens in shell files."},
        { "APX_ServiceEditError","Error replacing tokens in service file."                                          },
        { "APX_FileNotFound","{0} not found."                                                           },
        { "APX_GetTomcatPathError","Error getting the Tomcat installation path."},
        { "APX_UpdateLicenseInPrpError","Error Updating the license in gxstartup.prp."},
        { "APX_ServiceCreationError","Error creating service."                                          },
        { "APX_ServiceDescriptionError","Error setting service description."          },
        { "APX_GettingExistingServiceError","Failed to retrieve service from the list of services."      },
        { "APX_PlacingPortsInConfigurationFiles","Error placing ports in configuration files."},
        { "APX_CommonAppDataNull"          ,"Common AppData is null."                                               },
        { "APX_MyDocumentsNull"            ,"My documents is null."                                               },
        { "APX_VSTemplatesPathNull"        ,"Could not locate Visual Studio installation. Failed to install ApplinX Visual Studio templates and add-in."},
        { "APX_CreateEnvFileError"         ,"Error createing environment variables file."},
        { "APX_ApxAddinReplaceError"       ,"Error replacing installation dir in apx.addin."},
        { "APX_UnexpectedWorkUnitsLeft"    ,"Unexpected work units left."},
        { "APX_ServiceShutdownError"       ,"Error shutting down service."},
        { "APX_PortUsedInPanel"            ,"Port {0} is already in use on this panel.\nSpecify a port between 0 and 65536\n\n"},
        { "APX_ServicePortUsed"            ,"Port {0} is used by another service.\n\n"},
        { "APX_PortWarningQ"               ,"Do you want to assign the port anyway?"},
        { "APX_PortsWarningQ"              ,"Do you want to assign the ports anyway?"},
        { "APX_PortsUnavailable"          ,"Ports <{0}> are in use on this machine.\n\n"},
        { "APX_PortUnavailable"          ,"Port <{0}> is in use on this machine.\n\n"},

        // Progress messages
        { "APX_Administrator.progress.uninstall.textblock", "Uninstalling ApplinX Administration..."},
        { "APX_Administrator.progress.install.textblock", "Installing ApplinX Administration..."},
        { "APX_Designer.progress.uninstall.textblock", "Uninstalling ApplinX Designer plug-in. This may take a few minutes."},
        { "APX_Designer.progress.install.textblock", "Installing ApplinX Designer plug-in. This may take a few minutes."},
        { "APX_Server.progress.uninstall.textblock", "Uninstalling ApplinX Server..."},
        { "APX_Server.progress.install.textblock", "Installing ApplinX Server..."},
        { "APX_VSAddIn.progress.uninstall.textblock", "Uninstalling ApplinX Visual Studio Add-in..."},
        { "APX_VSAddIn.progress.install.textblock", "Installing ApplinX Visual Studio Add-in..."},
        { "APX_MDB_Cannot_Migrate_Msg", "You have applications using MDB database that can't be migrated.\nPress the 'No' button if you want to modify those applications.\nPress the 'Yes' button if you want to continue with the installation" }

    };

    //it is a convention to save different types of properties with these prefixes
    public final static String SERVER_PANEL_KEY_PREFIX = "com.zallador.install.applinx.serverPanel.";
    public final static String NEXT_SERVICE = "com.zallador.install.applinx.nextService";
    public final static String SERVICE_PREFIX = "SAGAPX";
    /**
     * Default ports are kept as strings. Convert them to numbers before doing any range or clash
     * checks.
     */
    public final static String DEFAULT_SERVER_PORT = "2323";
    public final static String DEFAULT_SECURED_SERVER_PORT = "23443";
    public final static String DEFAULT_HTTP_SERVER_PORT = "2380";
    public final static String DEFAULT_WSS_PORT = "49981";
    public final static String DEFAULT_OSGI_WSS_PORT = "9083";
    public final static String DEFAULT_INTERNAL_ADMIN_PORT = "2305";
    public final static String DEFAULT_INTERNAL_AJP_PORT = "2309";
    public final static String START_SERVER_SHORTCUT = "Start ApplinX Server";
    public final static String STOP_SERVER_SHORTCUT = "Stop ApplinX Server";
    public final static String ADMIN_SHORTCUT = "ApplinX Administration";
    public final static String DESIGNER_SHORTCUT = "Software AG Designer";
    public final static String APPLINX = "APPLINX";
    public final static String START_SHORTCUT_FOLDER = "Start Servers";
    public final static String STOP_SHORTCUT_FOLDER = "Stop Servers";
    public final static String ADMIN_SHORTCUT_FOLDER = "Administration";
    public final static String SERVICE_INI = "GXApplinXService.ini";
    public final static String CONFIG_FOLDER = "config";
    public final static String STARTUP_PRP = "gxstartup.prp";
    public final static String START_SERVER_BAT = "startup.bat";
    public final static String STOP_SERVER_BAT = "shutdown.bat";
    public final static String START_SERVER_SH = "startup.sh";
    public final static String STOP_SERVER_SH = "shutdown.sh";
    public final static String BIN_FOLDER = "bin";
    public final static String UTILITY_FOLDER = "utilities";
    public final static String START_ADMIN_BAT = "gxadmin.bat";
    public final static String START_ADMINCONSOLE_BAT = "gxadminconsole.bat";
    public final static String START_ADMIN_SH = "gxadmin.sh";
    public final static String START_ADMINCONSOLE_SH = "gxadminconsole.sh";
    public final static String ADMIN_PRP = "gxadmin.prp";
    public final static String OLD_START_SERVER_BAT = "start-gxserver.bat";
    public final static String OLD_START_SERVER_SH = "start-gxserver.sh";

    /**
     * These are compared with ipp.getNodeName(...) both when dependencies are built and when they
     * are cleared, so a node missing here is never linked or cleared.
     */
    private final String[] linkedProducts = {"APX_Administrator", "APX_Designer", "APX_FrameworkDotNet","APX_FrameworkJsp", "APX_Server", "APX_VSAddIn"};

    /**
     *  Build up dynamicDependencies whenever 2 or more APX products are
     *  being upgraded on this machine.
     *  All products that are being upgraded get requires/requiresVersion regexp
     *  pointing to other products that are being upgraded (and have a greater version than the local
     *  versions) i.e. if you are upgrading 2, 3, 4, and 5, then 2 will depend on 3,4,5 3 will depend on
     *  2,4,5 etc.
      */
    public boolean dynamicDependencies(IInstallerAccess installerAccess)
    {
        //Create the prefix for debug log messages.  This should expose the class and method
        Package pkg = getClass().getPackage();
        // The prefix is "APX> " followed by the package name and getClass().toString(). toString()
        // already holds "class " and the full name, so for this class it reads "APX>
        // com.zallador.apx.install.class com.zallador.apx.install.APXInstallMessages".
        String dbg = "APX> ";
        if (pkg != null)
        {
            dbg += pkg.getName() + "." + getClass().toString();
        }
        else
        {
            dbg += getClass().toString();
        }
        DebugLog.debug(16, dbg + " dynamicDependencies called");

        // dynamicDependencies are built up during upgrade and removed during uninstall.
        // They should only be edited when running as an installer.

        if(!installerAccess.isInstaller())
        {
            //this is a disabler/enabler program so we are uninstalling so need to remove the dependency.
            uninstallDynamicDependencies(installerAccess);
            // The clearing above has already run when this returns. The method returns true on
            // every path.
            DebugLog.debug(16, dbg + " doesn't apply at uninstall time, skip");
            return true;
        }

        //getLocalProducts will return a list of all products that are being upgraded on this machine
        //i.e. locally installed products
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        String [] localProducts = ipp.getLocalProducts();
        // A null array ends the step here. An empty array passes on and stops at the size check
        // below.
        if (localProducts==null)
        {
            //nothing to upgrade, so just skip this step
            DebugLog.debug(16, dbg + " nothing to upgrade, skip dynamicDependencies step");
            return true;
        }

        //first we construct a hash with the actual products that are being upgraded on this machine
        Map<String, String> localHash = new HashMap<String, String>();
        // Only products whose node name is in linkedProducts are collected. All others take no
        // part in the dependency group.
        for (String localProduct : localProducts)
        {
            String nodeName = ipp.getNodeName(localProduct);
            for (String linkedProduct : linkedProducts)
            {
                if (nodeName.equals(linkedProduct))
                {
                        DebugLog.debug(16, dbg + " add " + localProduct + " to locally upgradable products");
                        localHash.put(nodeName, localProduct);
                }
            }
        }
        // Dependencies need at least two linked nodes on this machine. Even past this check,
        // remoteHash can still end up with fewer than two entries if the newer versions are
        // missing.
        if(localHash.size() < 2)
        {
            //less than 2 products on this machine that we are concerned about, so just skip this step also.
            DebugLog.debug(16, dbg + " less than 2 products to upgrade, skip this step");
            return true;
        }

        DebugLog.debug(16, dbg + " found " + localHash.size() + " locally installed products out of a max of " + linkedProducts.length);

        //now we construct a hash of the remote canonicals that are upgrading products in the group
        Map<String, String> remoteHash = new HashMap<String, String>();
        Map<String, String> greatestVersionHash = new HashMap<String, String>();
        String [] remoteProducts = ipp.getRemoteProducts();
        for (String remoteProduct : remoteProducts)
        {
            String nodeName = ipp.getNodeName(remoteProduct);
            // localHash is keyed by node name. If two local products share a node name, the later
            // one in getLocalProducts overwrites the earlier, and only that one is compared here.
            String localProduct = localHash.get(nodeName);
            if(localProduct == null)
            {
                //this remoteProduct isn't upgrading anything on this machine so ignore it
                continue;
            }
            // The remote entry is the same canonical as the installed one, so there is no upgrade
            // to link.
            if(localProduct.equals(remoteProduct))
            {
                //they are comparing with themselves, this is a blank upgrade, i.e. overwrites install
                continue;
            }
            // Both versions are read with the same encryption level, so the compareVersions call
            // below compares like with like.
            String localVersion = ipp.productVersionString(localProduct, installerAccess.getEncryptionLevel());
            String remoteVersion = ipp.productVersionString(remoteProduct, installerAccess.getEncryptionLevel());
            // A remote product is kept only when compareVersions returns exactly 1 (remote newer).
            // Equal, older or any other result skips it, so a node with no newer remote product
            // never enters remoteHash.
            if(DistManUtils.compareVersions(remoteVersion, localVersion) != 1)
            {
                //if this remote product is the same as the local, or less than the local, skip it
                DebugLog.debug(16, dbg + " remoteVersion of " + remoteProduct +" is " +remoteVersion + " and is not greater than the local version from " + localProduct + " which is " + localVersion );
                continue;
            }

            //keep only the remote product with the greatest version for each node
            String existingRemoteVersion = greatestVersionHash.get(nodeName);
            // Several remote products can map to the same node. Only the highest version per node
            // is kept. On equal versions the first one seen stays, because only a result of
            // exactly 1 replaces it.
            if (existingRemoteVersion == null || DistManUtils.compareVersions(remoteVersion, existingRemoteVersion) == 1)
            {
                DebugLog.debug(16, dbg + "add " + remoteProduct + " to list of products that are upgrading local products in the group");
                remoteHash.put(nodeName, remoteProduct);
                greatestVersionHash.put(nodeName, remoteVersion);
            }
        }


        //now that we have that, we can put the requiresRegexp between all upgrading products
        //unless they already exist in there, in which case we just leave them as they are
        for (String mainCanonical: remoteHash.values())
        {
            // setting targetProduct
            DebugLog.debug(16, dbg + " adding to " + mainCanonical);

            // setting props values
            // Both lists start from the product's existing values, so the new entries are appended
            // to them rather than replacing them.
            String newRequires = ipp.getProp(mainCanonical, "requiresRegexp");
            String newVersion = ipp.getProp(mainCanonical, "requiresVersionRegexp");

            //build up a new dependent list
            for (String dependCanonical: remoteHash.values())
            {
                // Self-links are skipped because both loops iterate over the same remoteHash
                // values.
                if (mainCanonical.equals(dependCanonical))
                {
                    //no dependency to oneself
                    continue;
                }

                DebugLog.debug(16, dbg + " adding dependency on " + dependCanonical);

                // With no existing requires list the old length counts as 0, so any non-null
                // result from addToScalar counts as a change.
                int oldSize = 0;

                if (newRequires != null)
                {
                    oldSize = newRequires.length();
                }

                // add them to the strings
                newRequires = DistManUtils.addToScalar(newRequires, dependCanonical, true);

                // "gte1.0" is added to the version list only when addToScalar made the requires
                // list longer. Each dependency that is really added gets one version entry; one
                // already present adds nothing. If the product had no requiresVersionRegexp,
                // newVersion stays null and no version entries are built.
                if (newVersion != null && newRequires != null && newRequires.length() != oldSize)
                {
                    // Update requiresVersion String to be GTE1st
                    newVersion = DistManUtils.addToScalar(newVersion, "gte1.0", false);
                }
            }

            //and now update this property on this product
            DebugLog.debug(16, dbg + " setting props on " + mainCanonical);
            DebugLog.debug(16, dbg + " new requiresRegexp= " + newRequires);

            // This is written on every pass, even when no dependency was added. With a single
            // entry in remoteHash, the unchanged value (possibly null) is written back.
            ipp.setProp(mainCanonical, "requiresRegexp", newRequires);

            // requiresVersionRegexp is only written when the product already had one.
            if (newVersion != null)
            {
                DebugLog.debug(16, dbg + " new requiresVersionRegexp= " + newVersion);

                // set properties
                ipp.setProp(mainCanonical, "requiresVersionRegexp", newVersion);
            }
        }
        return true;
    }

    /**
     * Clear dynamic-dependencies for any of the APX products
     * for which dynamic-dependencies exist
     *
     * @param installerAccess access to the installer's product properties
     */
    private void uninstallDynamicDependencies(IInstallerAccess installerAccess)
    {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();

        // get locally installed products
        String [] localProducts = ipp.getLocalProducts();
        if (localProducts == null)
        {
            // there were no local products, so we have nothing to do here
            return;
        }

        // compare names of all locally installed products against our
        // list of products for which we create dynamic-dependencies
        for (String localProduct : localProducts)
        {
            String nodeName = ipp.getNodeName(localProduct);
            for (String linkedProduct : linkedProducts)
            {
                if ( nodeName.equals(linkedProduct) )
                {
                    // we clear any requires CRs from the complex type
                    ipp.setProp(localProduct, "requiresRegexp", "");
                    ipp.setProp(localProduct, "requiresVersionRegexp", "");
                }
            }
        }
    }

    /**
     * Checks whether the dotnet AddIn can be installed on this operating system
     * @return true if the AddIn install is supported
     */
    public boolean dotnetAddinInstallSupported()
    {
        // The OS name is lower-cased before the check, so "Windows 10" gives true.
        return System.getProperty("os.name").toLowerCase().contains("win");
    }


    /**
     * Messages here are logged at level 0 and carry the same "APX> " prefix as the dependency
     * messages, which use level 16.
     */
    public static void log(String message)
    {
        DebugLog.debug(0, "APX> " + message);
    }
}
