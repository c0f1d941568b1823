package com.quanoro.mobile.print.barcode.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quanoro.mobile.print.barcode.bean.FieldBean;
import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;

/**
 * Field rows of BCFieldAdd: each shows the field name with a check box that toggles
 * FieldBean.selected. The list is kept by reference, so the screen can fill it later.
 */
public class FieldAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FieldBean> mList;

    public FieldAdapter(Context context, ArrayList<FieldBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * A new list of the selected fields, in list order.
     */
    public ArrayList<FieldBean> getSelctedField() {
        ArrayList<FieldBean> selected = new ArrayList<>();
        for (FieldBean bean : mList) {
            if (bean.selected == 1) {
                selected.add(bean);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox;
        if (convertView == null) {
            checkBox = new CheckBox(mContext);
            checkBox.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    UIHelper.dip2px(mContext, 45)));
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            int padding = UIHelper.dip2px(mContext, 10);
            checkBox.setPadding(padding, 0, padding, 0);
            convertView = checkBox;
        } else {
            checkBox = (CheckBox) convertView;
        }
        final FieldBean bean = mList.get(position);
        // The old row's listener is dropped before the recycled box shows this row's state.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(bean.name);
        checkBox.setChecked(bean.selected == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.selected = isChecked ? 1 : 0;
            }
        });
        return convertView;
    }
}
