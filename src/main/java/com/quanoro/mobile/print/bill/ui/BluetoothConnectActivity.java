/*
 * Lists paired and discovered Bluetooth devices and connects to the one the user taps, in a mode
 * set by the "type" extra. Type 0 saves the connected device as a printer; a non-zero type handles
 * a scanner gun, and type 1 also runs a BLE scan that connects CT1602 devices through
 * BluetoothLeClass. initData reads the extras, restores a saved gun and registers receivers, and
 * 200 ms later the list is filled and discovery starts. Found devices flow through
 * discoverReceiver into mList, while btListener updates the adapter, stores the choice and closes
 * the screen. onDestroy unregisters both receivers.
 */
package com.quanoro.mobile.print.bill.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.barcode.v5_1.PrintBaseUIV5;
import com.quanoro.mobile.print.bill.bean.PrinterInfo;
import com.quanoro.mobile.print.bill.ui.adapter.BluetoothDeviceAdapter;
import com.quanoro.mobile.print.bill.ui.utils.PrinterSelector;
import com.quanoro.mobile.print.provider.HttpProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.service.MPBluetoothManager;
import com.quanoro.mobile.print.service.MPBluetoothService;
import com.quanoro.mobile.print.service.MPBluetoothUtils;
import com.quanoro.mobile.print.service.MPBtListener;
import com.quanoro.mobile.print.utils.MPPrinterUtils;
import com.quanoro.mobile.print.utils.ToastUtils;
import com.quanoro.mobile.print.utils.ble.BluetoothLeClass;
import com.quanoro.mobile.print.view.MyClickable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.box.plugin.printing.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)  
public class BluetoothConnectActivity extends PrintBaseUIV5 {

    /**
     * Devices shown in the list; every change to it is followed by adapter.setData so the view
     * redraws.
     */
    private List<BluetoothDevice> mList;
    private BluetoothDeviceAdapter adapter;
    private MPBluetoothService btService;
    /**
     * Mode from the "type" extra: 0 for printer connection, non-zero for scanner gun, with 1 also
     * enabling the BLE scan and the CT1602 path.
     */
    private int type;
    private ListView mListView;
    /**
     * Automatic retries made for the current tap; reset to 0 on each item click, so
     * onConnectFailure retries at most once per tap.
     */
    private int connectCount = 0;
    private PrinterSelector printerSelector;
    /**
     * Printer type from the intent; 0 means the user picks one in printerSelector after
     * connecting, any other value is saved directly.
     */
    private int printerType = 0;
    /**
     * Last tapped device, kept as the retry target in onConnectFailure; cleared when a connected
     * gun is tapped again.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Address of the saved scanner gun, set only in a non-zero type while Bluetooth is on; used to
     * mark that device connected in the list.
     */
    private String connectedAddress;

    /**
     * Returns false below API 18, where the LE scan calls used here are unavailable; init and
     * onDestroy both check it so setup and teardown stay paired.
     */
    private boolean checkApi() {
        boolean flag = true;
        int currentApi = Build.VERSION.SDK_INT;
        if (currentApi < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        mListView = findViewById(R.id.lv_device);
    }

    @Override
    protected void init() {
        // On too old a system the screen shows a toast and finishes without calling super.init().
        if (!checkApi()) {
            showToast("系统版本太低");
            finish();
        } else {
            super.init();
        }
    }

    @Override
    protected void initData() {
        printerSelector = new PrinterSelector(this);
        // "type", "flag" and "printerType" default to 0 when the caller leaves them out.
        type = getIntent().getIntExtra("type", 0);
        int flag = getIntent().getIntExtra("flag", 0);
        printerType = getIntent().getIntExtra("printerType", 0);
        printerSelector.setFlag(flag);
        mList = new ArrayList<>();
        adapter = new BluetoothDeviceAdapter(this, type, mList);
        mListView.setAdapter(adapter);
        btService = MPBluetoothManager.getBluetoothManager().getBluetoothService(btListener, type);
        if (type != 0) {
            PrinterInfo gunInfo = MPPrinterUtils.getPrinterGunInfo();
            // A saved gun counts only while Bluetooth is on; with Bluetooth off its info is
            // cleared, so connectedAddress stays null and nothing is marked connected.
            if (gunInfo != null && !TextUtils.isEmpty(gunInfo.address)) {
                if (btService.isBTopen()) {
                    adapter.setConnectName(gunInfo.name);
                    connectedAddress = gunInfo.address;
                } else {
                    MPPrinterUtils.clearPrinterGunInfo(null);
                }
            }
        }
        if (type == 1) {
            setTopBar("扫码枪连接", "");
            // BLE setup happens only when the device has the BLE feature; otherwise
            // mBluetoothAdapter and mBLE stay null and scanLeDevice does nothing.
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
                // This return also skips receiver registration and initGuideData, so no list is
                // loaded; the later unregister in onDestroy then throws and is caught.
                if (mBluetoothAdapter == null) {
                    ToastUtils.showToast(this, "error_bluetooth_not_supported", Toast.LENGTH_SHORT);
                    return;
                }
                mBLE = MPBluetoothManager.getBluetoothManager().getBle();
                mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
            }
        } else {
            setTopBar("蓝牙连接", "");
        }
        // discoverReceiver is registered twice, once for device events and once for discovery
        // finished; the single unregisterReceiver call in onDestroy removes both.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        registerReceiver(discoverReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoverReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
        initGuideData();
    }

    private void initGuideData() {
        // A non-zero tag shows the guide panel; the thermal guide tag gets one set of texts with
        // four links, any other tag another set with one link.
        int tag = getIntent().getIntExtra("tag", 0);
        if (tag != 0) {
            LinearLayout llt_guide = findViewById(R.id.llt_guide);
            llt_guide.setVisibility(View.VISIBLE);
            TextView des_title = findViewById(R.id.printer_connect_description_title);
            TextView des_title1 = findViewById(R.id.printer_connect_description_title1);
            TextView des_title2 = findViewById(R.id.printer_connect_description_title2);
            SpannableString spannedStr;
            int color = ContextCompat.getColor(this, R.color.mp_blue_color);
            if (tag == PrintGuideActivity.PRINT_GUIDE_BLUETOOTH_THERMAL_TAG) {
                des_title.setText(getResources().getString(R.string.printer_connect_description1));
                des_title1.setText(getResources().getString(R.string.printer_connect_description3));
                // Span ranges are fixed character indices into the resource string; if the string
                // is shorter than an end index, setSpan throws.
                spannedStr = new SpannableString(getResources().getString(R.string.printer_connect_description6));
                spannedStr.setSpan(new MyClickable(color, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Each link passes its own code string to HttpProvider.goPrinterWebDetail.
                        goPrinterWebDetail("1");
                    }
                }), 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannedStr.setSpan(new MyClickable(color, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goPrinterWebDetail("2");
                    }
                }), 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannedStr.setSpan(new MyClickable(color, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goPrinterWebDetail("6");
                    }
                }), 63, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannedStr.setSpan(new MyClickable(color, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goPrinterWebDetail("5");
                    }
                }), 69, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                des_title.setText(getResources().getString(R.string.printer_connect_description2));
                des_title1.setText(getResources().getString(R.string.printer_connect_description4));
                spannedStr = new SpannableString(getResources().getString(R.string.printer_connect_description7));
                spannedStr.setSpan(new MyClickable(color, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goPrinterWebDetail("3");
                    }
                }), 48, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            des_title2.setText(spannedStr);
            // LinkMovementMethod is required for the clickable spans to receive taps.
            des_title2.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Runs whether or not the guide is shown; loading the list and starting discovery are
        // posted through tvRight to run 200 ms later on the UI thread.
        tvRight.postDelayed(new Runnable() {
            public void run() {
                initBluetooth();
                startBluetooth();
            }
        }, 200);
    }

    /**
     * Does nothing if either the print provider or its HTTP provider is not set.
     */
    private void goPrinterWebDetail(String type) {
        PrintProvider printProvider = MPPrintManager.getPrintManager().getPrintProvider();
        if (null == printProvider) {
            return;
        }
        HttpProvider mHttpProvider = printProvider.getHttpProvider();
        if (null == mHttpProvider) {
            return;
        }
        mHttpProvider.goPrinterWebDetail(type);
    }

    private void initBluetooth() {
        // Rebuilds the list from paired devices only, marking the saved gun connected when its
        // address appears; discovered devices are added afterwards by discoverReceiver.
        mList.clear();
        boolean findDev = false;
        for (BluetoothDevice device : btService.getPairedDev()) {

            mList.add(device);
            adapter.setData(mList);
            if (!TextUtils.isEmpty(connectedAddress) && connectedAddress.equals(device.getAddress())) {
                adapter.setConnectInfo(1, connectedAddress);
                findDev = true;
            }
        }
        // Only gun mode goes on to the recovery below.
        if (type == 0) return;
        //连接过的蓝牙已取消配对但实际已连接,恢复联接
        if (!TextUtils.isEmpty(connectedAddress) && !findDev) {
            // getDevByMac looks the device up by address, so a connected but unpaired gun still
            // appears, as the last entry.
            BluetoothDevice device = btService.getDevByMac(connectedAddress);
            if (device != null) {
                mList.add(device);
                adapter.setData(mList);
                adapter.setConnectInfo(1, connectedAddress);
            }
        }
    }

    private void startBluetooth() {
        // Check if bluetooth is available
        if (!btService.isAvailable()) {
            showToast("蓝牙不可用");
            return;
        }

        //check if bluetooth is turned on
        if (!btService.isBTopen()) {
            // Asks the user to turn Bluetooth on; onActivityResult with request code 101 then
            // reloads the list and starts discovery.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 101);
        } else {
            startDiscovery();
            if (type == 1) {
                scanLeDevice(true);
            }
        }

    }

    private void startDiscovery() {
        String[] id = {Manifest.permission.ACCESS_FINE_LOCATION};
        // From API 23 discovery needs the fine location runtime permission; when it is missing,
        // onRequestPermissionsResult starts discovery once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, id, request);
            } else {
                doDiscovery();
            }
        } else {
            doDiscovery();
        }
    }

    /**
     * Request code tying requestPermissions to onRequestPermissionsResult.
     */
    private static final int request = 4744;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] id, int[] reT) {
        super.onRequestPermissionsResult(requestCode, id, reT);
        // Only a grant of the single requested permission continues, so a denial leaves discovery
        // off; the LE scan is stopped and started again so it restarts after the grant.
        if (requestCode == request && reT.length > 0 && reT[0] == PackageManager.PERMISSION_GRANTED) {
            doDiscovery();
            if (type == 1) {
                scanLeDevice(false);
                scanLeDevice(true);
            }
        }
    }

    private void doDiscovery() {
        // Cancelling first means a discovery already in progress is restarted rather than left
        // running.
        if (btService.isDiscovering()) {
            btService.cancelDiscovery();
        }
        btService.startDiscovery();
    }

    /**
     * CT1602 names, possible only in type 1, go through the BLE path; every other device goes
     * through the classic service.
     */
    private void connectDevice(BluetoothDevice device) {
        if (isCT1602(device)) {
            connectCT1602(device);
        } else {
            btService.connect(device);
        }
    }

    /**
     * Callbacks from btService; each sets the adapter state code (2 connecting, 1 connected, 0
     * after disconnect or failure) and redraws the list.
     */
    private final MPBtListener btListener = new MPBtListener() {

        @Override
        public void onConnecting() {
            adapter.setConnectInfo(2, null);
            adapter.setData(mList);
        }

        @Override
        public void onConnected() {
            adapter.setConnectInfo(1, null);
            adapter.setData(mList);
            // In type 0 the result is RESULT_OK; with printerType 0 the selector opens and the
            // info is saved only when the user picks a flag, otherwise it is saved with
            // printerType and the screen closes.
            if (type == 0) {
                BluetoothConnectActivity.this.setResult(RESULT_OK);
                if (printerType == 0) {
                    printerSelector.show(R.id.root);
                    printerSelector.setDoListener(flag ->
                            MPPrinterUtils.setPrinterInfo(context, 2, adapter.getConnectName(), adapter.getConnectAddress(), flag));
                } else {
                    MPPrinterUtils.setPrinterInfo(context, 2, adapter.getConnectName(), adapter.getConnectAddress(), printerType);
                    BluetoothConnectActivity.this.finish();
                }
                // MPBluetoothUtils.disconnectDevice runs in both printerType branches, right after
                // the info is saved or the selector is shown.
                MPBluetoothUtils.disconnectDevice();
            } else {
                // A gun is saved with category 4 and the screen closes 800 ms later.
                MPPrinterUtils.setPrinterInfo(context, 4, adapter.getConnectName(), adapter.getConnectAddress(), 0);
                tvRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothConnectActivity.this.finish();
                    }
                }, 800);
            }
        }

        @Override
        public void onDisconnected() {
            adapter.setConnectInfo(0, null);
            adapter.setData(mList);
        }

        @Override
        public void onConnectFailure() {
            adapter.setConnectInfo(0, null);
            adapter.setData(mList);
            // retry the last chosen device once
            if (bluetoothDevice != null && btService != null && connectCount < 1) {
                // Example: a first failure with connectCount 0 retries and sets it to 1; a second
                // failure sees 1 and stops.
                btService.connect(bluetoothDevice);
                connectCount++;
            }
        }
    };

    /**
     * Linear search by address; returns the index in mList, or -1 when the device is not listed.
     */
    private int findDevice(BluetoothDevice device) {
        for (int i = 0; i < mList.size(); i++) {
            if (android.text.TextUtils.equals(device.getAddress(), mList.get(i).getAddress())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Resets the retry count so each new tap gets its own single retry.
                connectCount = 0;
                // In gun mode any current gun is disconnected and its saved info cleared before
                // the cases below, even when the tap ends up only disconnecting.
                if (type != 0) {
                    MPBluetoothUtils.disconnectDevice();
                    MPPrinterUtils.clearPrinterGunInfo(context);
                }
                BluetoothDevice device = mList.get(position);
                bluetoothDevice = device;
                btService.stop();
                // A new or different device starts connecting and records its name; tapping the
                // connected gun again unmarks it and returns without reconnecting; tapping the
                // same device otherwise reconnects it.
                if (adapter.getConnectState() == BluetoothDeviceAdapter.STATE_IDLE
                        || !adapter.getConnectAddress().equals(device.getAddress())) {
                    adapter.setConnectInfo(2, device.getAddress());
                    adapter.setConnectName(device.getName());
                } else if (type != 0 && adapter.getConnectState() == BluetoothDeviceAdapter.STATE_CONNECTED) {
                    bluetoothDevice = null;
                    adapter.setConnectInfo(-1, "");
                    MPPrinterUtils.clearPrinterGunInfo(context);
                    return;
                } else {
                    adapter.setConnectInfo(2, device.getAddress());
                }
                connectDevice(device);
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_activity_bluetooth_device);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth enable request is handled here; a refusal just shows a toast.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                initBluetooth();
                startDiscovery();
                if (type == 1) {
                    scanLeDevice(true);
                }
            } else {
                showToast("蓝牙打开失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the printer selector is showing, every touch is swallowed so the list underneath
        // can't be tapped.
        if (printerSelector != null && printerSelector.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the selector first instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && printerSelector.isShowing()) {
            printerSelector.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkApi()) {
            try {
                unregisterReceiver(discoverReceiver);
                unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (type == 1) {
                // Stops an LE scan that may still be running in type 1.
                scanLeDevice(false);
            }
        }
    }

    /**
     * Closes the screen as soon as Bluetooth is turning off or is off.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, 0);
                    if(state==BluetoothAdapter.STATE_OFF||state==BluetoothAdapter.STATE_TURNING_OFF){
                        BluetoothConnectActivity.this.finish();
                    }
                    break;
            }

        }
    };
    private final BroadcastReceiver discoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent it) {
            String action = it.getAction();
            BluetoothDevice device = it.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Discovery finished broadcasts carry no device and end here.
            if (device == null) {
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                }
                return;
            }
            int ops = findDevice(device);
            // A known address is replaced in place, keeping list order; a new address is appended.
            if (ops != -1) {
                mList.remove(ops);
                mList.add(ops, device);
            } else {
                mList.add(device);
            }
            // Marks the saved gun connected when it shows up in discovery, but only if the adapter
            // already holds a connect address.
            if (!TextUtils.isEmpty(adapter.getConnectAddress()) && !TextUtils.isEmpty(connectedAddress) && connectedAddress.equals(device.getAddress())) {
                adapter.setConnectInfo(1, connectedAddress);
            }
            adapter.setData(mList);
        }
    };

    private BluetoothLeClass mBLE;
    /**
     * Matched against each characteristic UUID's lowercase toString form in displayGattServices.
     */
    private static final String UUID_KEY_DATA = "0000fff4-0000-1000-8000-00805f9b34fb";
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Called by mBLE once services are discovered; hands the supported services to
            // displayGattServices.
            displayGattServices(mBLE.getSupportedGattServices());
        }
    };


    /**
     * After one second the LE scan is stopped and mBLE connects; on success the device is saved as
     * a gun and the screen closes, on failure nothing else happens.
     */
    private void connectCT1602(final BluetoothDevice deviceInfo) {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScanning == true) {
                    mScanning = false;
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
                if (mBLE != null && mBLE.connect(deviceInfo.getAddress())) {
                    ToastUtils.showToast(BluetoothConnectActivity.this, "CT1602扫码枪连接成功", Toast.LENGTH_SHORT);
                    MPPrinterUtils.setPrinterInfo(context, 4, deviceInfo.getName(), deviceInfo.getAddress(), 0);
                    finish();
                }
            }
        }, 1000);
    }


    private boolean isCT1602(BluetoothDevice deviceInfo) {
        String name = deviceInfo.getName();
        // Applies only in type 1, to names of six or more characters that start with CT1602.
        if (type == 1 && name != null && name.length() >= 6) {
            if (name.startsWith("CT1602")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks all characteristics of all services; each one whose UUID matches gets notifications
     * enabled and a fixed text value written.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;
        Iterator<BluetoothGattService> its = gattServices.iterator();
        while (its.hasNext()) {
            BluetoothGattService gattService = its.next();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                if (uuid.equals(UUID_KEY_DATA)) {
                    mBLE.setCharacteristicNotification(gattCharacteristic, true);
                    gattCharacteristic.setValue("send data->");
                    mBLE.writeCharacteristic(gattCharacteristic);
                }
            }

        }
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True between a start and a stop of the LE scan, so the scan callback and connectCT1602 stop
     * it only once.
     */
    private boolean mScanning;


    /**
     * Does nothing when BLE setup was skipped in initData.
     */
    private void scanLeDevice(boolean enable) {
        if (mBluetoothAdapter == null) return;
        if (enable) {
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    /**
     * The first CT1602 device seen stops the scan and is connected through mBLE; on success it is
     * saved as a gun and the screen closes, while a failed connect leaves the scan stopped.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device.getName() != null && device.getName().length() >= 6
                            && device.getName().startsWith("CT1602")
                            ) {
                        if (mScanning) {
                            mScanning = false;
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            }
                        }
                        if (mBLE.connect(device.getAddress())) {
                            ToastUtils.showToast(BluetoothConnectActivity.this, "CT1602扫码枪连接成功", Toast.LENGTH_SHORT);
                            MPPrinterUtils.setPrinterInfo(context, 4, device.getName(), device.getAddress(), 0);
                            finish();
                        }

                    }
                }

            };


}
