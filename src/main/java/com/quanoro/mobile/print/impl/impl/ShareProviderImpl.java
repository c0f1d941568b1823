package com.quanoro.mobile.print.impl.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.quanoro.mobile.print.provider.ImageProvider;

import java.io.File;

/**
 * Hands a saved JPEG to the system's share sheet as a content uri of the manifest's
 * ImagePickerProvider, readable by the app the user picks.
 */
public class ShareProviderImpl implements ImageProvider.ShareProvider {
    @Override
    public void share(Context context, String imagePath) {
        Uri uri = FileProvider.getUriForFile(context, "me.box.plugin.printing.imagepicker.provider", new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
