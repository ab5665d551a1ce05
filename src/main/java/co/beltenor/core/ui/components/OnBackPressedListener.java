/*
 * Single-method contract for objects that handle a back press themselves.
 */
package co.beltenor.core.ui.components;

public interface OnBackPressedListener {

    void onBackPressed();
}
