// Stand-in for the installer host program, which is not rebuilt here: it loads the APX plug-in as
// the installer does, as a resource bundle, and runs its steps on a product file.
//   install FILE            dynamicDependencies as the installer, then the .NET add-in check
//   uninstall FILE          the same as the enabler/disabler
//   message KEY [ARG...]    the bundle's text for KEY, formatted with the args
package com.wm.distman.install;

import java.io.FileReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class Installer implements IInstallerAccess
{
    public static final String PLUGIN = "com.zallador.apx.install.APXInstallMessages";

    private final boolean installer;
    private final InstallerProductProps productProps;

    public Installer(boolean installer, InstallerProductProps productProps)
    {
        this.installer = installer;
        this.productProps = productProps;
    }

    public boolean isInstaller()
    {
        return installer;
    }

    public InstallerProductProps getInstallerProductProps()
    {
        return productProps;
    }

    public int getEncryptionLevel()
    {
        return 0;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2 || !Arrays.asList("install", "uninstall", "message").contains(args[0]))
        {
            System.err.println("usage: Installer install FILE | uninstall FILE | message KEY [ARG...]");
            System.exit(2);
        }
        ResourceBundle plugin = ResourceBundle.getBundle(PLUGIN);
        if (args[0].equals("message"))
        {
            // The installer formats the texts that hold arguments.
            String text = plugin.getString(args[1]);
            Object[] arguments = Arrays.copyOfRange(args, 2, args.length);
            System.out.println(text.contains("{") ? MessageFormat.format(text, arguments) : text);
            return;
        }

        Properties props = new Properties();
        try (Reader reader = new FileReader(args[1]))
        {
            props.load(reader);
        }
        Installer host = new Installer(args[0].equals("install"), new InstallerProductProps(props));
        // The host knows the plug-in only as a bundle, so it calls its steps by name.
        plugin.getClass().getMethod("dynamicDependencies", IInstallerAccess.class).invoke(plugin, host);
        if (!(Boolean) plugin.getClass().getMethod("dotnetAddinInstallSupported").invoke(plugin))
        {
            System.out.println(plugin.getString("APX_dotnetAddinNotSupported"));
        }
        for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(props).entrySet())
        {
            if (!entry.getKey().equals("local") && !entry.getKey().equals("remote"))
            {
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }
        }
    }
}
