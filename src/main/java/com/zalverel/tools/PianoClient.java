/*
 * Login counts as on exactly when the config's OAuth URL is non-empty.
 */
package com.zalverel.tools;

import com.zalverel.config.LoginSettings;

/** The OAuth login, on when the config names its login URL. */
public class PianoClient {
    public static boolean isEnabled() {
        return !LoginSettings.instance().getOauthUrl().isEmpty();
    }
}
