package com.valvalio.common.config;

/**
 * 版本号: release.number in classpath /release.properties.
 */
public class ReleaseCfg {

    private static String releaseNumber;

    private ReleaseCfg() {

    }

    /**
     * @return the release number, or null when it is not set
     */
    public static synchronized String getReleaseNumber() {
        if (releaseNumber == null) {
            releaseNumber = TextConfig.load("/release.properties").getProperty("release.number");
        }
        return releaseNumber;
    }
}
