/*
 * Two serializable constants, PLAYER and DETAIL, that name a display mode.
 */
package app.ui;

import java.io.Serializable;

public enum DisplayMode implements Serializable {
    PLAYER,
    DETAIL
}
