/*
 * Test screen whose print handler loads test report data and opens the scanner-gun connection
 * screen through PrintingPlugin.getInstance, which throws until the Flutter engine has attached
 * the plugin.
 */
package me.box.plugin.printing;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quanoro.mobile.print.TestUtils;

public class SecondActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
    }

    // 点击事件
    public void print(View view) {
        // 获取测试数据
        TestUtils.getTestReportPrintData();
        // 打开扫描枪连接界面
        PrintingPlugin.getInstance().connectBluetooth(null);
    }
}
