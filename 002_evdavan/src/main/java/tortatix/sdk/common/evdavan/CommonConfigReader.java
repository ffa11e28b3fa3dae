/*
 * Passes ConfigReader the file name and the two key lists, so adding a setting means adding its
 * key to INIT_KEYS or LOGIN_KEYS; finding and parsing the file is left to ConfigReader.
 */
package tortatix.sdk.common.evdavan;

import android.content.Context;

import com.tortatix.sdk.core.config.ConfigReader;

/**
 * The channel's config, read from evdavan.properties, which the game ships on its class path: the
 * init config holds the platform's app info, screen, share, wifi, Unicom pay and float view
 * settings; the login config holds loginType.
 */
public final class CommonConfigReader extends ConfigReader {

    /**
     * The channel tests write their config under this same name.
     */
    private static final String CONFIG_FILE = "evdavan.properties";

    private static final String[] INIT_KEYS = {
            "evdavan_appId", "evdavan_appKey", "evdavan_channelId", "orientation", "fullScreen",
            "shareWeiXin", "openWifiLock", "unicom_softCode", "unicom_keys", "unicom_company",
            "unicom_gameName", "floatLocation", "floatLocationY"
    };

    private static final String[] LOGIN_KEYS = {"loginType"};

    public CommonConfigReader(Context context) {
        super(context, CONFIG_FILE, INIT_KEYS, LOGIN_KEYS);
    }
}
