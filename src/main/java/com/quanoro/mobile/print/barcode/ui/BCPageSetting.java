/*
 * Edits the label size and gap of a BTruthfulnessDict received as the "data" extra and returns the
 * same object under that key. initData maps the incoming width and height onto one of two preset
 * radio buttons or the custom option. The radio listener shows the custom size fields only while
 * that option is selected, and save reads the selection and fields back into the object.
 */
package com.quanoro.mobile.print.barcode.ui;

import android.content.Intent;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.quanoro.mobile.print.barcode.bean.BTruthfulnessDict;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.utils.DataFormatUtil;

import me.box.plugin.printing.R;

public class BCPageSetting extends PrintBaseActivity implements View.OnFocusChangeListener {

    private EditText etWidth;
    private EditText etHeight;
    private EditText etGap;

    private RadioGroup pageSize;
    private LinearLayout lltDiySize;

    private BTruthfulnessDict bTruthfulnessDict;

    @Override
    protected void findAllViewById() {
        super.findAllViewById();
        pageSize = findViewById(R.id.page_size);
        lltDiySize = findViewById(R.id.llt_diy);
        etWidth = findViewById(R.id.size_diy_width);
        etHeight = findViewById(R.id.size_diy_height);
        etGap = findViewById(R.id.gap);
    }

    @Override
    protected void initData() {
        super.initData();
        setTopBar("标签设置", "保存");
        bTruthfulnessDict = getIntent().getParcelableExtra("data");
        // Without a dictionary the form keeps its layout defaults, and save later finishes without
        // setting a result.
        if (bTruthfulnessDict == null) {
            return;
        }

        // Only an exact 40 by 30 or 70 by 30 matches a preset. Anything else, such as 50 by 25,
        // selects the custom option, shows its fields and fills them.
        if (bTruthfulnessDict.width == 40 && bTruthfulnessDict.height == 30) {
            pageSize.check(R.id.size_30_40);
        } else if (bTruthfulnessDict.width == 70 && bTruthfulnessDict.height == 30) {
            pageSize.check(R.id.size_30_70);
        } else {
            pageSize.check(R.id.size_diy);
            lltDiySize.setVisibility(View.VISIBLE);
            etWidth.setText(bTruthfulnessDict.width+"");
            etHeight.setText(bTruthfulnessDict.height+"");
        }
        etGap.setText(bTruthfulnessDict.space+"");
    }

    @Override
    protected void loadViewLayout() {
        super.loadViewLayout();
        setContentView(R.layout.mp_bprint_page_setting);
    }

    @Override
    protected void onClick(int id) {
        super.onClick(id);
        if (id == R.id.tv_right) {
            save();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selects all text whenever focus changes, in either direction, so typing into a freshly
        // focused field replaces the old value.
        if (!(v instanceof EditText)) {
            return;
        }
        EditText editText = (EditText) v;
        Selection.selectAll(editText.getText());
    }

    @Override
    protected void processLogic() {

    }

    protected void save() {
        if (bTruthfulnessDict == null) {
            finish();
            return;
        }

        // The final else covers the 40 by 30 button and also the case where no button is checked,
        // for which getCheckedRadioButtonId returns -1.
        int checkedRadioButtonId = pageSize.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.size_30_70) {
            bTruthfulnessDict.width = 70;
            bTruthfulnessDict.height = 30;
        } else if (checkedRadioButtonId == R.id.size_diy) {
            // 40 and 30 are passed to parseFloat as the fallback values for the custom width and
            // height.
            bTruthfulnessDict.width = DataFormatUtil.parseFloat(etWidth.getText().toString(), 40f);
            bTruthfulnessDict.height = DataFormatUtil.parseFloat(etHeight.getText().toString(), 30f);
        } else {
            bTruthfulnessDict.width = 40;
            bTruthfulnessDict.height = 30;
        }

        float def = 40;
        // A zero size is replaced by 40 wide or 30 high, so entering 0 in the width field yields a
        // width of 40.
        if (bTruthfulnessDict.width == 0) {
            bTruthfulnessDict.width = def;
        }
        if (bTruthfulnessDict.height == 0) {
            bTruthfulnessDict.height = 30;
        }

        // The gap is parsed from its field on every save, with 3 passed as the fallback, whichever
        // size option is chosen.
        bTruthfulnessDict.space = DataFormatUtil.parseFloat(etGap.getText().toString(), 3f);

        Intent intent = new Intent();
        intent.putExtra("data", bTruthfulnessDict);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void setListener() {
        super.setListener();
        pageSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.size_diy) {
                    lltDiySize.setVisibility(View.VISIBLE);
                    // Moves focus into the custom height field, which also triggers the select-all
                    // in onFocusChange.
                    etHeight.requestFocus();
                } else {
                    lltDiySize.setVisibility(View.GONE);
                }
            }
        });
        etWidth.setOnFocusChangeListener(this);
        etHeight.setOnFocusChangeListener(this);
        etGap.setOnFocusChangeListener(this);
    }
}
