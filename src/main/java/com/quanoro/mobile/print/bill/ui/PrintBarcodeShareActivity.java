/*
 * Shows a QR code built from the "data" extra, which holds JSON that describes a printer. The user
 * can save the code as a JPEG under external storage, or save it and hand the file path to a share
 * provider. The bitmap is made once in initData, and both buttons do nothing while it is null. The
 * file name comes from the same JSON: a brand label chosen by printerType, followed by a
 * connection label chosen by the first entry of type.
 */
package com.quanoro.mobile.print.bill.ui;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.bean.PrinterBarcodeBean;
import com.quanoro.mobile.print.provider.ImageProvider;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.UIHelper;

import com.google.gson.Gson;

import java.io.File;

import me.box.plugin.printing.R;

public class PrintBarcodeShareActivity extends PrintBaseActivity {
    private ImageView imageBar;
    private TextView tvSave;
    private TextView tvShare;
    private TextView tvPath;

    /**
     * Created only when the "data" extra is non-empty, and null otherwise.
     */
    private Bitmap bitmap;

    private ImageProvider imageProvider;

    @Override
    protected void setListener() {
        super.setListener();
        tvSave.setOnClickListener(this);
        tvShare.setOnClickListener(this);
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        imageBar = findViewById(R.id.image_barcode);
        tvSave = findViewById(R.id.tv_save);
        tvShare = findViewById(R.id.tv_share);
        tvPath = findViewById(R.id.tv_path);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("生成二维码", "");
        String data = getIntent().getStringExtra("data");
        imageProvider = MPPrintManager.getPrintManager()
                .getPrintProvider().getImageProvider();
        if (!TextUtils.isEmpty(data)) {
            // A 200 dp square converted to pixels for the screen density, about 600 px on a 3x
            // screen.
            bitmap = QRCodeUtil.createQRCode(data, UIHelper.dip2px(context, 200),
                    UIHelper.dip2px(context, 200));
            imageBar.setImageBitmap(bitmap);
        }
    }

    /**
     * Empty without super, so the base loading dialog is not opened.
     */
    @Override
    protected void processLogic() {
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_print_barcode_share);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_save) {
            if (bitmap == null) return;
            saveLocal(true);
        } else if (id == R.id.tv_share) {
            if (bitmap == null) return;
            // Sharing happens only when a share provider exists; the image is first written
            // without a toast so the provider gets its file path.
            if (imageProvider.getShareProvider() != null) {
                String path = saveLocal(false);
                imageProvider.getShareProvider().share(this, path);
            }
        }
    }

    /**
     * Writes the bitmap to printerBarcode/<name>.jpg under external storage and returns that full
     * path. With showToast set, it also makes tvPath visible with the saved name.
     */
    private String saveLocal(boolean showToast){
        String name = getName();
        // If getName returns an empty string because type is empty, the file is named just ".jpg".
        name = name + ".jpg";
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/printerBarcode";
        ImageTools.saveImageToLocal(this, bitmap, dir, name);
        if (showToast) {
            String text = "图片已保存至相册, 图片名称: " + name;
            tvPath.setVisibility(View.VISIBLE);
            tvPath.setText( text);
            showToast("图片已保存");
        }
        return dir + File.separator + name;
    }

    /**
     * Re-parses the extra. The first type entry picks the connection label: 1 gives PC, 5 gives
     * WIFI, 6 gives cloud, and any other value gives Bluetooth. printerType picks the brand label,
     * and unlisted values keep the default, e.g. type [5] with printerType 1 gives that brand
     * followed by the WIFI label.
     */
    private String getName() {
        String data = getIntent().getStringExtra("data");
        PrinterBarcodeBean bean = new Gson().fromJson(data, PrinterBarcodeBean.class);
        if (bean.type.size() <= 0) return "";
        String type = "蓝牙打印机";
        int flag = bean.type.get(0);
        if (flag == 1) {
            type = "PC打印机";
        } else if (flag == 5) {
            type = "WIFI打印机";
        } else if (flag == 6) {
            type = "云打印机";
        }
        int pft = bean.printerType;
        String bran = "映美";
        if (pft == 5) {
            bran = "爱普生";
        } else if (pft == 8) {
            bran = "得实";
        } else if (pft == 1) {
            bran = "佳博";
        } else if (pft == 2) {
            bran = "中崎";
        } else if (pft == 4) {
            bran = "MPT";
        } else if (pft == 3) {
            bran = "斯普瑞特";
        } else if (pft == 256) {
            bran = "iShop专用(110)";
        } else if (pft == 153) {
            bran = "iShop专用";
        }
        return bran + type;
    }
}
