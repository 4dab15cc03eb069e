package cn.lorleto.core.common.wifi;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * AP information of scanned.
 */
public class APInfo implements Serializable {
    private String mBSSID;

    private String mCapabilities;

    private int mChannel;

    private EncryptionCrypto mEncryption;

    private boolean mIsSecured;

    private String mPassphrase;

    private int mRSSI;

    private String mSSID;

    private WirelessSecurity mSecurity;

    /**
     * Build the AP information from a scan result.
     */
    public APInfo(ScanResult scanResult) {
        // The scan result and its BSSID and capabilities must be non-null, since setBSSID and
        // setCapabilities call methods on them directly.
        setBSSID(scanResult.BSSID);
        setSSID(scanResult.SSID);
        setChannel(WifiChannelConverter.convertFrequencyToChannel(scanResult.frequency));
        setRSSI(scanResult.level);
        // This runs last and derives encryption, security and the secured flag, so the other
        // setters never affect those three fields here.
        setCapabilities(scanResult.capabilities);
    }


    /**
     * Derive the security type of the AP.
     *
     * @param capabilities Capabilities returned from the scan result.
     * @return AP security type.
     */
    private WirelessSecurity getWifiSecurity(String capabilities) {

        // The combined test comes first because a mixed-mode AP lists both. For example,
        // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives WPA_AUTO. The hyphen in "WPA-" keeps a plain
        // "WPA2" entry from matching the WPA branch.
        if (capabilities.contains("WPA2") && capabilities.contains("WPA-")) {
            return WirelessSecurity.WPA_AUTO;
        } else if (capabilities.contains("WPA2")) {
            return isEnterpriseSecured(capabilities) ? WirelessSecurity.WPA2_ENT : WirelessSecurity.WPA2_PSK;
        } else if (capabilities.contains("WPA-")) {
            return isEnterpriseSecured(capabilities) ? WirelessSecurity.WPA_ENT : WirelessSecurity.WPA_PSK;
        } else {
            return WirelessSecurity.NONE;
        }
    }

    private Boolean isEnterpriseSecured(String capabilities) {
        // A plain substring test, so "[WPA2-EAP-CCMP]" gives WPA2_ENT.
        return capabilities.contains("EAP");
    }

    /**
     * Return the BSSID of the AP.
     *
     * @return BSSID of the AP.
     */
    public String getBSSID() {
        // setBSSID stores the value lowercase, but this rewrites the field to uppercase. After the
        // first call, toString also shows uppercase.
        if (mBSSID != null) {
            mBSSID = mBSSID.toUpperCase();
        }
        return this.mBSSID;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public int getChannel() {
        return mChannel;
    }

    public EncryptionCrypto getEncryption() {
        return mEncryption;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    /**
     * RSSI of the AP
     *
     * @return AP RSSI
     */
    public int getRSSI() {
        return mRSSI;
    }

    /**
     * Return the SSID of AP.
     *
     * @return SSID of AP.
     */
    public String getSSID() {
        return mSSID;
    }

    public WirelessSecurity getSecurity() {
        return mSecurity;
    }

    /**
     * Return the security type of the AP in the onboarding string format.
     */
    public String getSecurityOnboardingString() {
        // These strings are the ones WirelessSecurity.getObWirelessSecurity parses back. A null
        // security falls through to "NONE".
        if (mSecurity == WirelessSecurity.WPA_AUTO) {
            return "PSK_AUTO";
        } else if (mSecurity == WirelessSecurity.WPA2_ENT) {
            return "ENT2";
        } else if (mSecurity == WirelessSecurity.WPA2_PSK) {
            return "PSK2";
        } else if (mSecurity == WirelessSecurity.WPA_ENT) {
            return "ENT";
        } else if (mSecurity == WirelessSecurity.WPA_PSK) {
            return "PSK";
        } else {
            return "NONE";
        }

    }

    /**
     * Return whether the AP is open.
     *
     * @return True if the AP is open.
     */
    public boolean isOpen() {
        // Open only when both derived values are NONE. Otherwise the answer comes from the raw
        // capabilities: any non-null string without "WPA" or "WEP" counts as open.
        if (null != mSecurity && WirelessSecurity.NONE == mSecurity &&
                EncryptionCrypto.NONE == mEncryption) {
            return true;
        } else {
            //noinspection SimplifiableIfStatement
            if (null != mCapabilities) {
                return !mCapabilities.contains("WPA") && !mCapabilities.contains("WEP");
            }
            return false;
        }
    }

    public boolean isSecured() {
        return mIsSecured;
    }

    public boolean isWEP() {
        return null != mEncryption ? mEncryption == EncryptionCrypto.WEP : false;
    }

    /**
     * Return whether the security type of AP is WPA or WPA2.
     *
     * @return True is AP is WPA or WPA2.
     */
    public boolean isWPA() {
        // Any derived security other than NONE counts. A null security falls back to searching the
        // raw capabilities for "WPA".
        if (null != mSecurity && WirelessSecurity.NONE != mSecurity) {
            return true;
        } else {
            //noinspection SimplifiableIfStatement
            if (null != mCapabilities) {
                return mCapabilities.contains("WPA");
            }
            return false;
        }
    }

    /**
     * Return the frequency band of the AP is 2.4GHz or not.
     *
     * @return True is ap is 2.4GHz else false.
     */
    public boolean isWireless24() {
        // Every channel up to 14 counts as 2.4 GHz, including 0 or negative values, and every
        // other channel counts as 5 GHz.
        return mChannel <= 14;
    }

    /**
     * Return the frequency band of the ap is 5GHz or not.
     *
     * @return True is AP is 5GHz else false.
     */
    public boolean isWireless5() {
        return !isWireless24();
    }

    /**
     * Define BSSID for the AP.
     */
    public void setBSSID(String BSSID) {
        // A null BSSID throws NullPointerException here.
        this.mBSSID = BSSID.toLowerCase();
    }

    public void setCapabilities(String capabilities) {
        this.mCapabilities = capabilities;

        // A null capabilities string throws NullPointerException inside the derivations.
        this.mEncryption = getEncryption(mCapabilities);
        this.mSecurity = getWifiSecurity(mCapabilities);
        this.mIsSecured = (this.mSecurity != WirelessSecurity.NONE
                || this.mEncryption == EncryptionCrypto.WEP);
    }

    /**
     * Define the Channel for the AP.
     *
     * @param channel Channel of AP.
     */
    public void setChannel(final int channel) {
        this.mChannel = channel;
    }

    public void setEncryption(EncryptionCrypto encryption) {
        this.mEncryption = encryption;
    }

    public void setIsSecured(boolean isSecured) {
        this.mIsSecured = isSecured;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    /**
     * Define the RSSI for the AP.
     *
     * @param rssi RSSI of AP.
     */
    public void setRSSI(final int rssi) {
        this.mRSSI = rssi;
    }

    /**
     * Define SSID for the AP.
     */
    public void setSSID(String SSID) {
        this.mSSID = SSID;
    }

    public void setSecurity(WirelessSecurity security) {
        mSecurity = security;
    }

    @Override
    public String toString() {
        return "APInfo" + " [ssid=" + mSSID + ", bssid=" + mBSSID + ", security=" + mSecurity
                + ", encryption=" + mEncryption + "]";
    }

    private EncryptionCrypto getEncryption(String capabilities) {
        // WEP is checked first. An AP offering both ciphers, such as "[WPA2-PSK-CCMP+TKIP]", gives
        // AUTO.
        if (capabilities.contains("WEP")) {
            return EncryptionCrypto.WEP;
        } else if (capabilities.contains("CCMP") && capabilities.contains("TKIP")) {
            return EncryptionCrypto.AUTO;
        } else if (capabilities.contains("CCMP")) {
            return EncryptionCrypto.AES;
        } else if (capabilities.contains("TKIP")) {
            return EncryptionCrypto.TKIP;
        } else {
            return EncryptionCrypto.NONE;
        }
    }
}
