/*
 * Adapts an ImageProvider to DataGetCallback: a fetched image host URL is stored into the wrapped
 * provider, and errors go to the shared default, which only prints them.
 */
package com.quanoro.mobile.print.provider;

public final class ImageDataCallback implements DataGetCallback {
    private final ImageProvider imageProvider;

    public ImageDataCallback(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    @Override
    public final void onDataGetted(String imageHostUrl) {
        imageProvider.setImageHostUrl(imageHostUrl);
    }

    @Override
    public void onError(String errorMessage) {
        DataGetCallbackDefaults.onError(this, errorMessage);
    }
}
