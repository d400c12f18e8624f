// Stand-in for the installer host's product registry (package com.wm.distman.install), which no
// registry serves. Only what the plug-in calls, backed by a java.util.Properties: "local" and
// "remote" are comma lists of product canonical names, "<canonical>.<prop>" holds each product's
// properties.
package com.wm.distman.install;

import java.util.Properties;

public class InstallerProductProps
{
    private final Properties props;

    public InstallerProductProps(Properties props)
    {
        this.props = props;
    }

    /** The installed products; null when there are none listed. */
    public String[] getLocalProducts()
    {
        return products("local");
    }

    /** The products that the installer offers; null when there are none listed. */
    public String[] getRemoteProducts()
    {
        return products("remote");
    }

    private String[] products(String key)
    {
        String list = props.getProperty(key);
        if (list == null)
        {
            return null;
        }
        return list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    public String getNodeName(String canonical)
    {
        return getProp(canonical, "nodeName");
    }

    /** The product's version; the stand-in keeps versions in plain text at every encryption level. */
    public String productVersionString(String canonical, int encryptionLevel)
    {
        return getProp(canonical, "version");
    }

    public String getProp(String canonical, String prop)
    {
        return props.getProperty(canonical + "." + prop);
    }

    /** Sets the product's property; null removes it. */
    public void setProp(String canonical, String prop, String value)
    {
        if (value == null)
        {
            props.remove(canonical + "." + prop);
        }
        else
        {
            props.setProperty(canonical + "." + prop, value);
        }
    }
}
