/*
 * Stand-in for RxPaparazzo 2 (com.miguelbcr.ui.rx_paparazzo2, not served): the crop options the
 * screens set (colours of the crop screen and a square aspect). They are kept as set; this stand-in
 * hands no image on to a crop screen, so nothing reads them.
 */
package com.miguelbcr.ui.rx_paparazzo2.entities;

public class Options {

    private int toolbarColor;
    private int statusBarColor;
    private int activeWidgetColor;
    private float aspectRatioX;
    private float aspectRatioY;

    public void setToolbarColor(int color) {
        toolbarColor = color;
    }

    public void setStatusBarColor(int color) {
        statusBarColor = color;
    }

    public void setActiveWidgetColor(int color) {
        activeWidgetColor = color;
    }

    public void setAspectRatio(float x, float y) {
        aspectRatioX = x;
        aspectRatioY = y;
    }
}
