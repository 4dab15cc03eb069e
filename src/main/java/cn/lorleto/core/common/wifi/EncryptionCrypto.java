package cn.lorleto.core.common.wifi;

/**
 * The algorithm or crypto being used for wireless encryption
 */
public enum  EncryptionCrypto
{
    AES ("AES"),
    TKIP("TKIP"),
    AUTO("AUTO"),
    WEP("WEP"),
    NONE("NONE");
    private final String mEncryptionCrypto;

    EncryptionCrypto(String securityType)
    {
        mEncryptionCrypto = securityType;
    }

    /**
     * Gets the EncryptionCrypto type from a string if it finds a match,
     * otherwise returns "NONE"
     */
    public static EncryptionCrypto getEncryptionCrypto(String encryptionCryptoString) {
        EncryptionCrypto encryptionCrypto;
        try {
            // valueOf needs the exact, case-sensitive constant name. Both a null and an unknown
            // name throw, and the catch turns either into NONE.
            encryptionCrypto = valueOf(encryptionCryptoString);
        } catch (Exception e) {
            encryptionCrypto = NONE;
        }

        return encryptionCrypto;
    }

    @Override
    public String toString()
    {
        // Each label equals its constant name, so toString output round-trips through
        // getEncryptionCrypto.
        return mEncryptionCrypto;
    }
}
