/*
 * Selects the buttons DialogBox shows: yes and no, or a single OK.
 */
package co.beltenor.core.ui.components;

public enum DialogType {
    YES_OR_NO, OK
}
