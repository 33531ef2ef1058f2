/*
 * The calls ImageDialogPresenter makes on its dialog: loading the picture, showing or dismissing,
 * opening a URL, and starting the share picker.
 */
package com.quanovia.quanovia.ui.popup.imagedialog;

import android.content.Intent;

import com.squareup.picasso.Callback;

public interface ImageDialogView {

    void loadImage(String imageUrl, int width, int height, Callback callback);

    void dismiss();

    void openWebView(String url);

    void referNow(Intent intent);

    void show();

}
