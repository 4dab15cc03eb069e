package cn.lorleto.core.common.wifi;

/**
 * Channel numbers of Wi-Fi frequencies (MHz): 2.4 GHz channels 1-14, 5 GHz from channel 36 on.
 */
public final class WifiChannelConverter {

    private WifiChannelConverter() {
    }

    /**
     * The channel of a centre frequency, or 0 for a frequency outside the 2.4 and 5 GHz bands.
     */
    public static int convertFrequencyToChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2407) / 5;
        } else if (frequency >= 5000 && frequency <= 5900) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }
}
