/*
 * Holds a shared-preferences key string named for database initialisation.
 */
package com.lanvaro.v900.constant;

public interface SpKeys {
    String SP_DATABASE_INIT = "com.lanvaro.v9.SP_DATABASE_INIT";
}
