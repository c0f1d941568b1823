/*
 * A Fragment that edits a PagerBean of paper and layout print options. onCreateView inflates the
 * layout, binds the views and wires the listeners. setData must then supply the bean and fill the
 * controls, and getPagerBean writes the controls back into that same bean. Choosing the paper
 * opens PrintPagerSettingV4_6 for a result, while font, grid height and page number are picked
 * from popup lists that write straight into the bean. The per-page settings block shows only when
 * printType is above 1 and width is not 33, and its child block only while the header or title
 * switch is on.
 */
package com.quanoro.mobile.print.printV4_6;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quanoro.mobile.print.bill.ui.bean.PagerBean;
import com.quanoro.mobile.print.printV4_6.bean.PagerInfo;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.UIHelper;
import com.quanoro.mobile.print.utils.pop.ListPopupWindow;
import com.quanoro.mobile.print.view.BlueCheckSwitchButton;

import java.util.ArrayList;
import java.util.List;

import me.box.plugin.printing.R;

/**
 * Only the header and title switches are registered for checked changes; clicks come from the
 * option texts and the help labels.
 */
public class PrintPageSettingFragmentV4_6 extends Fragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    private TextView tvPage;
    private TextView tvTitle;
    private BlueCheckSwitchButton switchFontBold;
    private TextView tvFont;
    private TextView tvGridHeight;

    private View viewPageSetting;
    private View viewPageSettingChild;
    private BlueCheckSwitchButton switchPageHeader;
    private BlueCheckSwitchButton switchPageTitle;
    private BlueCheckSwitchButton switchBodyFixed;
    private TextView tvPageNumber;
    private BlueCheckSwitchButton switchTime;
    private BlueCheckSwitchButton switchTec;
    private TextView tvPageHeaderHelp;
    private TextView tvPageTitleHelp;
    private TextView tvBodyFixedHelp;

    /**
     * Assigned only in setData; the click handlers, onActivityResult and getPagerBean all read it,
     * so setData must run before any of them.
     */
    private PagerBean pagerBean;


    /**
     * Must run before setListener and setData, since both use these fields; onCreateView calls it
     * right after inflating.
     */
    private void findAllViewById(View view) {
        tvPage = view.findViewById(R.id.tv_page);
        tvTitle = view.findViewById(R.id.et_title);
        switchFontBold = view.findViewById(R.id.switch_font_bold);
        tvFont = view.findViewById(R.id.tv_font);
        tvGridHeight = view.findViewById(R.id.tv_grid_height);

        viewPageSetting = view.findViewById(R.id.llt_page_setting);
        viewPageSettingChild = view.findViewById(R.id.llt_page_setting_child);
        switchPageHeader = view.findViewById(R.id.switch_page_header);
        tvPageHeaderHelp = view.findViewById(R.id.tv_page_header_help);
        switchPageTitle = view.findViewById(R.id.switch_page_title);
        tvPageTitleHelp = view.findViewById(R.id.tv_page_title_help);
        switchBodyFixed = view.findViewById(R.id.switch_body_fixed);
        tvBodyFixedHelp = view.findViewById(R.id.tv_body_fixed_help);
        tvPageNumber = view.findViewById(R.id.tv_page_number);
        switchTime = view.findViewById(R.id.switch_time);
        switchTec = view.findViewById(R.id.switch_tec);
    }

    /**
     * Maps pagenumberstyle to a label: 1 gives 第n页, 2 gives 第n/m页, and any other value, 0
     * included, gives 不显示. This is the same order as the page-number popup, so a stored list
     * position maps back to the label that was picked.
     */
    private String getPageNumberString() {
        String pageNum="不显示";
        switch (pagerBean.pagenumberstyle){
            case 1:
                pageNum="第n页";
                break;
            case 2:
                pageNum="第n/m页";
                break;
        }
        return pageNum;
    }

    /**
     * The body-fixed, bold, time and tec switches get no listener; only getPagerBean reads them.
     */
    private void setListener() {
        switchPageHeader.setOnCheckedChangeListener(this);
        switchPageTitle.setOnCheckedChangeListener(this);
        tvPage.setOnClickListener(this);
        tvGridHeight.setOnClickListener(this);
        tvFont.setOnClickListener(this);
        tvPageNumber.setOnClickListener(this);
        tvPageHeaderHelp.setOnClickListener(this);
        tvPageTitleHelp.setOnClickListener(this);
        tvBodyFixedHelp.setOnClickListener(this);
    }

    /**
     * Changes and returns the bean given to setData rather than a copy, so any caller holding that
     * bean sees these values.
     */
    public PagerBean getPagerBean() {
        pagerBean.title = tvTitle.getText().toString();
        pagerBean.thick = switchFontBold.isChecked();

        // The switch states are ignored here, and all four per-page values, including a
        // page-number style picked from the popup, are stored as 0.
        if (pagerBean.printType==1){ //固定样式，不能设置
            pagerBean.headerperpage = 0;
            pagerBean.titleperpage = 0;
            pagerBean.fixedbodyrows = 0;
            pagerBean.pagenumberstyle = 0;
        }else {
            // Stored as 1 or 0; pagenumberstyle keeps the popup position. setData treats any
            // fixedbodyrows above 0 as on, so a loaded 5 comes back as 1.
            pagerBean.headerperpage = switchPageHeader.isChecked() ? 1 : 0;
            pagerBean.titleperpage = switchPageTitle.isChecked() ? 1 : 0;
            pagerBean.fixedbodyrows = switchBodyFixed.isChecked() ? 1 : 0;
        }
        // Print time and tec are saved for every printType.
        pagerBean.showprinttime = switchTime.isChecked() ? 1 : 0;
        pagerBean.showtec = switchTec.isChecked() ? 1 : 0;
        return pagerBean;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1&&resultCode==1) {
            PagerInfo pagerInfo = data.getParcelableExtra("data");
            if (pagerInfo==null) {
                return;
            }
            pagerBean.printType = pagerInfo.printType;
            pagerBean.width = pagerInfo.width;
            pagerBean.pageSize = pagerInfo.pageSize;

            tvPage.setText(pagerBean.getPageTitle());

            // The same rule as in setData: printType 2 with width 33 hides the block, printType 2
            // with any other width shows it, and printType 0 or 1 always hides it.
            if (pagerBean.printType>1&&pagerBean.width!=33) {
                viewPageSetting.setVisibility(View.VISIBLE);
            }else {
                viewPageSetting.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The child block stays visible while either switch is on; for example header off and
        // title on shows it, and both off hides it.
        if (buttonView==switchPageHeader||buttonView==switchPageTitle) {
            if (switchPageHeader.isChecked()||switchPageTitle.isChecked()) {
                viewPageSettingChild.setVisibility(View.VISIBLE);
            }else {
                viewPageSettingChild.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sends the current printType, width and pageSize as "type", "width" and "size"; the
        // choice returns through onActivityResult under request code 1.
        if (id==R.id.tv_page) {
            Intent intent = new Intent(getActivity(), PrintPagerSettingV4_6.class);
            intent.putExtra("type", pagerBean.printType);
            intent.putExtra("width", pagerBean.width);
            intent.putExtra("size", pagerBean.pageSize);
            startActivityForResult(intent, 1);
        }else if (id==R.id.tv_font) {
            new ListPopupWindow(getActivity()).setAnchorView(tvFont)
                    .setList(new String[]{"默认字体", "宋体", "黑体"})
                    .setSize(UIHelper.dip2px(getActivity(), 120.0F))
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View parent, int position, String item) {
                            super.onItemSelected(parent, position, item);
                            // The list position is stored as the font: 0 for 默认字体, 1 for 宋体, 2 for
                            // 黑体, the same mapping setData uses to show it.
                            pagerBean.font = position;
                            tvFont.setText(item);
                        }
                    }).show();
        }else if (id==R.id.tv_grid_height) {
            // Labels are listed low to high, but the stored values run the other way: picking 低 at
            // position 0 stores gridHeight 2, and picking 高 stores 0.
            List<Pair<Integer, String>> list = new ArrayList<>();
            list.add(new Pair<>(2,"低"));
            list.add(new Pair<>(1,"中"));
            list.add(new Pair<>(0,"高"));
            new ListPopupWindow(getActivity()).setAnchorView(tvGridHeight)
                    .setList(list, index -> list.get(index).second)
                    .setSize(UIHelper.dip2px(getActivity(), 120.0F))
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View parent, int position, String item) {
                            super.onItemSelected(parent, position, item);
                            pagerBean.gridHeight = list.get(position).first;
                            // The label is rebuilt from the bean, not from the picked item, so it
                            // reflects the stored value.
                            tvGridHeight.setText(pagerBean.getGridHeight());
                        }
                    }).show();
        }else if (id==R.id.tv_page_number) {
            new ListPopupWindow(getActivity()).setAnchorView(tvPageNumber)
                    .setList(new String[]{"不显示", "第n页", "第n/m页"})
                    .setSize(UIHelper.dip2px(getActivity(), 120.0F))
                    .setListener(new ListPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View parent, int position, String item) {
                            super.onItemSelected(parent, position, item);
                            // The position becomes the style, and the label is derived again
                            // through getPageNumberString so both use one mapping.
                            pagerBean.pagenumberstyle = position;
                            tvPageNumber.setText(getPageNumberString());
                        }
                    }).show();
        }else if (id==R.id.tv_page_header_help) {
            // Each help label shows a dialog with its own image.
            DialogUtil.showHelpDialog(getActivity(), R.drawable.mp_page_header_help);
        }else if (id==R.id.tv_page_title_help) {
            DialogUtil.showHelpDialog(getActivity(), R.drawable.mp_page_title_help);
        }else if (id==R.id.tv_body_fixed_help) {
            DialogUtil.showHelpDialog(getActivity(), R.drawable.mp_body_fixed_help);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here; the fragment's host adds the returned view.
        View view =
                inflater.inflate(R.layout.mp_fragment_print_settingv4_6, container, false);

        findAllViewById(view);
        setListener();
        return view;
    }

    /**
     * Must be called after onCreateView, since it writes to the views bound there; a null argument
     * is replaced by a default PagerBean, which getPagerBean then fills.
     */
    public void setData(PagerBean pagerBean) {
        if (pagerBean == null) {
            pagerBean = new PagerBean();
        }
        this.pagerBean = pagerBean;

        tvTitle.setText(pagerBean.title);
        tvPage.setText(pagerBean.getPageTitle());
        switchFontBold.setChecked(pagerBean.thick);
        // Font 2 shows 黑体, 1 shows 宋体, and any other value shows 默认字体.
        tvFont.setText(pagerBean.font==2?"黑体":(pagerBean.font==1?"宋体":"默认字体"));
        tvGridHeight.setText(pagerBean.getGridHeight());

        switchPageHeader.setChecked(pagerBean.headerperpage==1);
        switchPageTitle.setChecked(pagerBean.titleperpage==1);

        // Any value above 0 turns this switch on, while header, title, time and tec need exactly
        // 1.
        switchBodyFixed.setChecked(pagerBean.fixedbodyrows>0);
        tvPageNumber.setText(getPageNumberString());

        switchTime.setChecked(pagerBean.showprinttime==1);
        switchTec.setChecked(pagerBean.showtec==1);

        // The per-page block is shown only for printType above 1 with a width other than 33.
        if (pagerBean.printType>1&&pagerBean.width!=33) {
            viewPageSetting.setVisibility(View.VISIBLE);
        }else {
            viewPageSetting.setVisibility(View.GONE);
        }

    }
}
