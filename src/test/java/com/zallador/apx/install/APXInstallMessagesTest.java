/*
 * Checks the APX installer plug-in, loaded as a resource bundle by its class name and cast to
 * APXInstallMessages. The tests cover its message texts, the Windows-only .NET add-in check, its
 * debug log line, and the requirement links that dynamicDependencies writes. Product files are
 * Properties text: local and remote list canonical names, and <canonical>.<prop> keys hold each
 * product's node, version and requirement lists. run returns the very Properties object the step
 * edited, so tests read back what it wrote.
 */
package com.zallador.apx.install;

import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.Installer;
import com.wm.distman.install.InstallerProductProps;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class APXInstallMessagesTest
{
    /**
     * Three APX nodes are installed at 10.5 and offered at 10.7, and DOC_20 is at 2.0 on both
     * sides. DSG_107 already requires SRV_107 at gte10.0, so the tests show new links appended to
     * an existing list.
     */
    private static final String UPGRADE =
        "local=SRV_105,DSG_105,JSP_105,DOC_20\n"
        + "remote=SRV_107,DSG_107,JSP_107,DOC_20\n"
        + "SRV_105.nodeName=APX_Server\nSRV_105.version=10.5\n"
        + "DSG_105.nodeName=APX_Designer\nDSG_105.version=10.5\n"
        + "JSP_105.nodeName=APX_FrameworkJsp\nJSP_105.version=10.5\n"
        + "DOC_20.nodeName=DOC_Viewer\nDOC_20.version=2.0\n"
        + "SRV_107.nodeName=APX_Server\nSRV_107.version=10.7\n"
        + "DSG_107.nodeName=APX_Designer\nDSG_107.version=10.7\n"
        + "DSG_107.requiresRegexp=SRV_107\nDSG_107.requiresVersionRegexp=gte10.0\n"
        + "JSP_107.nodeName=APX_FrameworkJsp\nJSP_107.version=10.7\n";

    private static ResourceBundle plugin()
    {
        // ResourceBundle.getBundle loads the class named by the base name when it extends
        // ResourceBundle, which is why the result can be cast to APXInstallMessages.
        return ResourceBundle.getBundle(Installer.PLUGIN);
    }

    // Runs the plug-in's step on a product file as the stand-in host does.
    private static Properties run(boolean installer, String productFile) throws IOException
    {
        Properties props = new Properties();
        // InstallerProductProps keeps this same object, so whatever the step sets or removes shows
        // in the returned props.
        props.load(new StringReader(productFile));
        IInstallerAccess host = new Installer(installer, new InstallerProductProps(props));
        assertTrue(((APXInstallMessages) plugin()).dynamicDependencies(host));
        return props;
    }

    @Test
    public void messagesAreLookedUpAndFormatted()
    {
        ResourceBundle bundle = plugin();
        assertEquals("Server", bundle.getString("APX_Server"));
        assertEquals("Port 2323 is used by another service.\n\n",
            MessageFormat.format(bundle.getString("APX_ServicePortUsed"), "2323"));
        // Every text with a brace must still show the argument after formatting; a stray single
        // quote, which MessageFormat treats as quoting, would hide it. The entry's key names the
        // failing text.
        for (Object[] entry : APXInstallMessages.contents)
        {
            String text = (String) entry[1];
            if (text.contains("{"))
            {
                assertTrue(MessageFormat.format(text, "X").contains("X"), (String) entry[0]);
            }
        }
    }

    @Test
    public void upgradeLinksTheNewestRemoteProducts() throws IOException
    {
        Properties props = run(true, UPGRADE);
        assertEquals("SRV_107,JSP_107", props.getProperty("DSG_107.requiresRegexp"));
        // The version list grows in step with the name list: JSP_107 is appended second to the
        // names, and gte1.0 lands second among the versions.
        assertEquals("gte10.0,gte1.0", props.getProperty("DSG_107.requiresVersionRegexp"));
        assertEquals("DSG_107,JSP_107", props.getProperty("SRV_107.requiresRegexp"));
        assertEquals("DSG_107,SRV_107", props.getProperty("JSP_107.requiresRegexp"));
        // A product with no version list before keeps none, and DOC_20 gets no link: its node is
        // DOC_Viewer and it is offered at the version it already has.
        assertNull(props.getProperty("SRV_107.requiresVersionRegexp"));
        assertNull(props.getProperty("DOC_20.requiresRegexp"));
    }

    @Test
    public void uninstallClearsTheLinkedProducts() throws IOException
    {
        Properties props = run(false,
            "local=DSG_107,JSP_107,DOC_20\n"
            + "DSG_107.nodeName=APX_Designer\nDSG_107.requiresRegexp=JSP_107\nDSG_107.requiresVersionRegexp=gte1.0\n"
            + "JSP_107.nodeName=APX_FrameworkJsp\nJSP_107.requiresRegexp=DSG_107\n"
            + "DOC_20.nodeName=DOC_Viewer\nDOC_20.requiresRegexp=DSG_107\n");
        // An uninstall empties the APX products' lists to empty strings rather than removing the
        // keys. It leaves DOC_20's list alone even though that list names DSG_107.
        assertEquals("", props.getProperty("DSG_107.requiresRegexp"));
        assertEquals("", props.getProperty("DSG_107.requiresVersionRegexp"));
        assertEquals("", props.getProperty("JSP_107.requiresRegexp"));
        assertEquals("DSG_107", props.getProperty("DOC_20.requiresRegexp"));
    }

    @Test
    public void dotnetAddinIsSupportedOnWindowsOnly()
    {
        // System properties are JVM-wide, so the finally block restores the real name for the
        // tests that follow.
        String osName = System.getProperty("os.name");
        try
        {
            System.setProperty("os.name", "Windows 10");
            assertTrue(((APXInstallMessages) plugin()).dotnetAddinInstallSupported());
            System.setProperty("os.name", "Linux");
            assertFalse(((APXInstallMessages) plugin()).dotnetAddinInstallSupported());
        }
        finally
        {
            System.setProperty("os.name", osName);
        }
    }

    @Test
    public void logWritesToTheDebugLogAtLevelZero()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try
        {
            APXInstallMessages.log("started");
        }
        finally
        {
            System.setErr(err);
        }
        // The debug log prints the level, a space and the text, so this line means log passes
        // level 0 and prefixes the message with "APX> ".
        assertEquals("0 APX> started", out.toString().trim());
    }

    @Test
    public void linkingSkipsWhatIsNotAnUpgradeOfTwoLinkedProducts() throws IOException
    {
        // no local products
        Properties props = run(true, UPGRADE.replace("local=SRV_105,DSG_105,JSP_105,DOC_20\n", ""));
        // Without a local key the registry returns null for the installed products, so nothing new
        // is linked and DSG_107 keeps only the link it had.
        assertNull(props.getProperty("SRV_107.requiresRegexp"));
        assertEquals("SRV_107", props.getProperty("DSG_107.requiresRegexp"));

        // one linked product installed beside a product of another node
        props = run(true, UPGRADE.replace("local=SRV_105,DSG_105,JSP_105,DOC_20", "local=SRV_105,DOC_20"));
        assertNull(props.getProperty("SRV_107.requiresRegexp"));

        // a remote version that is not newer than the installed one is not linked
        props = run(true, UPGRADE.replace("JSP_107.version=10.7", "JSP_107.version=10.5"));
        // JSP_107 at 10.5 equals the installed 10.5, so it stays out, and SRV_107 links only
        // DSG_107.
        assertEquals("DSG_107", props.getProperty("SRV_107.requiresRegexp"));
        assertNull(props.getProperty("JSP_107.requiresRegexp"));

        // of several newer remote products of one node, the newest is linked
        props = run(true, UPGRADE.replace("JSP_107,DOC_20\n", "JSP_107,DOC_20,SRV_109\n") + "SRV_109.nodeName=APX_Server\nSRV_109.version=10.9\n");
        // SRV_109 at 10.9 beats SRV_107 for the APX_Server node, so JSP_107 links it and SRV_107
        // gets no list.
        assertEquals("DSG_107,SRV_109", props.getProperty("JSP_107.requiresRegexp"));
        assertNull(props.getProperty("SRV_107.requiresRegexp"));
    }
}
