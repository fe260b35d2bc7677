/*
 * Defines the Bundle keys under which a profile bean and a console value are passed.
 */
package com.lanvaro.v900.constant;

public interface BundleKeys {
    // ProfileBean
    String PROFILE_BEAN = "com.lanvaro.v900.EXTRA_PROFILE_BEAN";

    String PROFILE_CONSOLE = "com.lanvaro.v900.EXTRA_PROFILE_CONSOLE";
}
