/*
 * Enumerates three play modes, NORMAL, REPEAT_ONE and REPEAT_ALL, for other code to choose
 * between.
 */
package com.selnelor.dlna.player;

public enum PlayMode {
    NORMAL, REPEAT_ONE, REPEAT_ALL
}
