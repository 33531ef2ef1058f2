/*
 * The calls SharePromotionPresenter makes on its dialog: setting the two button labels, loading
 * the picture, showing or dismissing, opening a URL, and starting the share picker.
 */
package com.quanovia.quanovia.ui.popup.promotiondialog;

import android.content.Intent;

import com.squareup.picasso.Callback;

public interface SharePromotionView {

    void updateTexts(String referNow, String learnMore);

    void loadImage(String imageUrl, int width, int height, Callback callback);

    void dismiss();

    void openWebView(String url);

    void referNow(Intent intent);

    void show();

}
