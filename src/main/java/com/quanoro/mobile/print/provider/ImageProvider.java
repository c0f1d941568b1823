/*
 * Holds image settings for printing: a host URL, an uploader and a share hook, each replaceable
 * through a setter. Construction asks PrintingPlugin for getImageHostUrl, with a callback bound to
 * this instance.
 */
package com.quanoro.mobile.print.provider;

import android.content.Context;

import me.box.plugin.printing.PrintingPlugin;

public class ImageProvider {
    public interface ImageUploader{
        void upload(String imagePath,UploadCallBack uploadCallBack);
    }

    public interface ShareProvider{
        void share(Context context,String imagePath);
    }

    private String imageHostUrl;
    private ImageUploader imageUploader;
    private ShareProvider shareProvider;

    public ImageProvider(){
        // The host URL field is private, so only setImageHostUrl can fill it. Until that happens,
        // getImageHostUrl returns null, and the uploader and share hook stay null until they are
        // set.
        PrintingPlugin.getInstance().callMethod("getImageHostUrl", "", new ImageDataCallback(this));
    }

    public void setImageHostUrl(String imageHostUrl) {
        this.imageHostUrl = imageHostUrl;
    }

    public String getImageHostUrl() {
        return imageHostUrl;
    }

    public ImageUploader getImageUploader() {
        return imageUploader;
    }

    public ShareProvider getShareProvider() {
        return shareProvider;
    }

    public void setImageUploader(ImageUploader imageUploader) {
        this.imageUploader = imageUploader;
    }

    public void setShareProvider(ShareProvider shareProvider) {
        this.shareProvider = shareProvider;
    }
}
