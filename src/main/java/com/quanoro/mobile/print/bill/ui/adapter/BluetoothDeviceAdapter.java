/*
 * List adapter for Bluetooth devices that marks the connected or connecting device, tracked by
 * address and one of the STATE_ codes. setConnectInfo updates that state. For a nonzero type and a
 * connected state, it also moves the matching device to the first row before refreshing. In
 * getView, a device matched by DeviceUtils' address check is labelled as the built-in printer.
 * Type 0 turns off the connected label and the reordering, but still shows the connecting text.
 * With an empty list and a nonzero type, setConnectInfo only calls
 * MPPrinterUtils.clearPrinterGunInfo.
 */
package com.quanoro.mobile.print.bill.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanoro.mobile.print.utils.DeviceUtils;
import com.quanoro.mobile.print.utils.MPPrinterUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.box.plugin.printing.R;

public class BluetoothDeviceAdapter extends BaseAdapter {

  private Context context;
  /**
   * With type 0 the connected label and row reordering never happen; any other value enables both.
   */
  private int type;
  private List<BluetoothDevice> mList;
  /**
   * Starts empty, so it matches no device address until set; connectName is only stored for its
   * getter.
   */
  private String connectAddress = "";
  private String connectName = null;

  private int normalColor;
  private int connectedColor;

  public static final int STATE_IDLE = 0;
  public static final int STATE_CONNECTED = 1;
  public static final int STATE_CONNECTING = 2;

  /**
   * Holds one of the STATE_ constants and starts at STATE_IDLE through the int default of 0.
   */
  private int connectState;

  public BluetoothDeviceAdapter(Context context, int type, List<BluetoothDevice> mList) {
    this.context = context;
    this.type = type;
    this.mList = mList;

    connectedColor = ContextCompat.getColor(context, R.color.mp_color_ui);
    normalColor = ContextCompat.getColor(context, R.color.color_dark_text);
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  public String getConnectAddress() {
    return connectAddress;
  }

  public String getConnectName() {
    return connectName;
  }

  public int getConnectState() {
    return connectState;
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.mp_item_bluetooth_device, null);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    BluetoothDevice device = mList.get(position);

    // This built-in printer label survives only outside the connected branch, which rebuilds the
    // name from device.getName().
    String name = DeviceUtils.isSunmiMac(device.getAddress()) ? "商米内置打印机"
        : device.getName();

    // Example: with type 1, STATE_CONNECTED and a matching address, the state text becomes the
    // disconnect action, the name gets the success suffix and the highlight color.
    if (type != 0 && connectState == STATE_CONNECTED && device
        .getAddress()
        .equals(connectAddress)) {
      viewHolder.tvState.setText("断开连接");
      name = device.getName() + "(√连接成功)";
      viewHolder.tvName.setTextColor(connectedColor);
    } else {
      viewHolder.tvName.setTextColor(normalColor);

      // The connecting text does not depend on type, so a type 0 list shows it too.
      if (connectState == STATE_CONNECTING && device
          .getAddress()
          .equals(connectAddress)) {
        viewHolder.tvState.setText("正在连接...");
      } else {
        viewHolder.tvState.setText("");
      }

    }

    viewHolder.tvName.setText(name);

    return convertView;
  }

  public void setConnectInfo(int connectState, String connectAddress) {

    if ((mList != null && mList.size() > 0) || type == 0) {

      // -1 and null mean keep the current value, so setConnectInfo(-1, addr) changes only the
      // address.
      if (connectState != -1) {
        this.connectState = connectState;
      }

      if (connectAddress != null) {
        this.connectAddress = connectAddress;
      }

      // The test uses the parameter, not the field, so a call with -1 never reorders even when the
      // stored state is connected.
      if (type != 0 && connectState == STATE_CONNECTED && !TextUtils
          .isEmpty(this.connectAddress)) {
        // Example: list [A, B, C] with C connected finds it at i = 2, and the swap gives [C, B,
        // A]; a match at i = 0 returns before notifyDataSetChanged.
        BluetoothDevice temp = mList.get(0);
        for (int i = 0; i < mList.size(); i++) {
          final String address = mList.get(i).getAddress();
          if (this.connectAddress.equals(address)) {
            // 已连接的设备已在首位
            if (i == 0) {
              return;
            }
            BluetoothDevice device = mList.get(i);
            mList.set(0, device);
            mList.set(i, temp);
            // setData notifies once, and after the break notifyDataSetChanged below notifies
            // again.
            setData(mList);
            break;
          }
        }
      }

      notifyDataSetChanged();
    } else {
      // An empty list with a nonzero type leaves the stored state and address unchanged.
      MPPrinterUtils.clearPrinterGunInfo(null);
    }

  }

  public void setConnectName(String connectName) {
    this.connectName = connectName;
  }

  public void setData(List<BluetoothDevice> mList) {
    this.mList = mList;
    notifyDataSetChanged();
  }

  public class ViewHolder {

    final TextView tvName;

    final TextView tvState;

    ViewHolder(View convertView) {

      tvName = convertView.findViewById(R.id.name);
      tvState = convertView.findViewById(R.id.state);
    }
  }
}
