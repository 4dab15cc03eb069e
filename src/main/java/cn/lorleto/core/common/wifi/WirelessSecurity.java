package cn.lorleto.core.common.wifi;

/**
 * Wireless network security configuration. Indicates a method of authentication
 * to another device on a wireless network via WPA, WPA2, etc, or whether the
 * network is open and thus performs no such authentication
 */
public enum WirelessSecurity
{
    WPA2_PSK ("WPA2_PSK"),
    WPA2_ENT("WPA2_ENT"),
    WPA_PSK("WPA_PSK"),
    WPA_ENT("WPA_ENT"),
    WPA_AUTO("WPA_AUTO"),
    NONE("NONE");

    private final String mSecurityType;

    WirelessSecurity(String securityType)
    {
        mSecurityType = securityType;
    }

    public static WirelessSecurity getObWirelessSecurity(String securityString)
    {
        // This is the reverse of APInfo.getSecurityOnboardingString, and matching is exact and
        // case-sensitive. A null argument throws NullPointerException, and any other unknown
        // string gives NONE.
        if (securityString.equals("PSK2")) {
            return WPA2_PSK;
        } else if (securityString.equals("ENT2")) {
            return WPA2_ENT;
        } else if (securityString.equals("PSK")) {
            return WPA_PSK;
        } else if (securityString.equals("ENT")) {
            return WPA_ENT;
        } else if (securityString.equals("PSK_AUTO")) {
            return WPA_AUTO;
        } else {
            return NONE;
        }
    }

    /**
     * Gets the security type from a string if it finds a match,
     * otherwise returns "NONE"
     */

    public static WirelessSecurity getWirelessSecurity(String securityString)
    {
        WirelessSecurity security;
        try
        {
            // valueOf needs the exact constant name. A null or unknown name throws, and the catch
            // turns it into NONE.
            security = valueOf(securityString);
        }
        catch (Exception e)
        {
            security = NONE;
        }

        return security;
    }

    @Override
    public String toString()
    {
        // Each label equals its constant name, so toString output round-trips through
        // getWirelessSecurity.
        return mSecurityType;
    }
}
