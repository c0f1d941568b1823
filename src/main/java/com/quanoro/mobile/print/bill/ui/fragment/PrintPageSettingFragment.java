/*
 * Shows a bill's print page settings as radio groups, fills them from a PagerBean in setData and
 * reads them back into a new PagerBean in getPagerBean. onCreateView inflates the layout, binds
 * every view and then attaches listeners, so setData and getPagerBean work only after it has run.
 * Choosing a paper type relabels the three width buttons and shows or hides the size row and the
 * header, title, fixed-row and page-number sections. Header and title choices drive fixed-row and
 * page-number visibility through setBodyPageViewState. A custom row count lives only in
 * rbFixedSure's label, written by the input dialog and parsed back in getPagerBean.
 */
package com.quanoro.mobile.print.bill.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanoro.mobile.print.bill.ui.bean.PagerBean;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.InputMethodUtil;
import com.quanoro.mobile.print.view.SuperRadioGroup;

import me.box.plugin.printing.R;

public class PrintPageSettingFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgPaper;
	private SuperRadioGroup rgWidth;
	private RadioGroup rgSize;
	private RadioGroup rgBold;
	private RadioGroup rgFont;
	/**
	 * Width buttons keep the same IDs across paper types while their labels change, so a width
	 * ID's meaning depends on the checked paper.
	 */
	private RadioButton rb1, rb2, rb3;

	private RadioGroup rgHeader, rgBodyTitle, rgBodyFixed, rgPage;
	private RadioGroup rgTime;
	private RadioGroup rgTec;
	private LinearLayout lltSize;

	/**
	 * Its label is the only place the custom row count is kept between the dialog and
	 * getPagerBean.
	 */
	private RadioButton rbFixedSure;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp_fragment_print_setting, container, false);
		findAllViewById(view);
		// Runs after findAllViewById because every listener uses the bound fields.
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void findAllViewById(View view) {
		lltSize = ((LinearLayout) view.findViewById(R.id.llt_size));
		rgPaper = ((RadioGroup) view.findViewById(R.id.print_setting_paper));
		rgWidth = ((SuperRadioGroup) view.findViewById(R.id.print_setting_width));
		rgSize = ((RadioGroup) view.findViewById(R.id.print_setting_size));
		rgBold = ((RadioGroup) view.findViewById(R.id.print_setting_bold));
		rgFont = ((RadioGroup) view.findViewById(R.id.print_setting_font));

		rb1 = ((RadioButton) view.findViewById(R.id.mm_1));
		rb2 = ((RadioButton) view.findViewById(R.id.mm_2));
		rb3 = ((RadioButton) view.findViewById(R.id.mm_3));

		rgHeader = ((RadioGroup) view.findViewById(R.id.rg_header));
		rgBodyTitle = ((RadioGroup) view.findViewById(R.id.rg_body_title));
		rgBodyFixed = ((RadioGroup) view.findViewById(R.id.rg_body_fixed));
		rgPage = ((RadioGroup) view.findViewById(R.id.rg_page));
		rgTime = ((RadioGroup) view.findViewById(R.id.rg_time));
		rgTec = ((RadioGroup) view.findViewById(R.id.rg_tec));

		rbFixedSure = ((RadioButton) view.findViewById(R.id.body_fixed_sure));
	}

	private void setListener() {
		rgPaper.setOnCheckedChangeListener(this);
		rgHeader.setOnCheckedChangeListener(this);
		rgBodyTitle.setOnCheckedChangeListener(this);
		rgBodyFixed.setOnCheckedChangeListener(this);
		// SuperRadioGroup has its own listener interface, so it gets a separate anonymous listener
		// instead of this fragment.
		rgWidth.setOnCheckedChangeListener(new SuperRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SuperRadioGroup group, int checkedId) {
				// Only impact paper has a size row; for other papers the paper handler alone sets
				// its visibility.
				if (rgPaper.getCheckedRadioButtonId() != R.id.impact) return;
				lltSize.setVisibility(checkedId == R.id.mm_3 ? View.GONE : View.VISIBLE);
			}
		});

		// Uses a click listener rather than a check change, so tapping the already checked custom
		// button opens the dialog again.
		rbFixedSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doInputRows();
			}
		});
	}

	private void doInputRows() {
		DialogUtil.showInputDialog(getActivity(), 2, "自定义行数", "输入行数", new DialogUtil.DialogListener() {
			@Override
			public void onSure(String msg) {
				super.onSure(msg);
				// An empty entry leaves the label and selection unchanged; whether the text is a
				// positive number is checked later in getPagerBean.
				if (!TextUtils.isEmpty(msg)) {
					String text = msg + "行";
					rbFixedSure.setText(text);
					rgBodyFixed.check(R.id.body_fixed_sure);
				}
				InputMethodUtil.hideSoftInputFromDialog(getActivity());
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		InputMethodUtil.hideInputMethod(getActivity());
		if (group == rgPaper) {
			if (checkedId == R.id.thermal) {
				lltSize.setVisibility(View.GONE);
				rb1.setText("110mm");
				rb2.setText("80mm");
				rb3.setText("58mm");
				// Width is reset to mm_1 because the relabelled buttons no longer mean what the
				// previous selection meant.
				rgWidth.check(R.id.mm_1);
				rb3.setVisibility(View.VISIBLE);

				((View) rgHeader.getParent()).setVisibility(View.GONE);
				((View) rgBodyTitle.getParent()).setVisibility(View.GONE);
				((View) rgBodyFixed.getParent()).setVisibility(View.GONE);

				// If a header or title choice changes here, the listener calls
				// setBodyPageViewState, which clears fixed rows and page style once both are off.
				rgHeader.check(R.id.header_no);
				rgBodyTitle.check(R.id.body_title_no);
			} else {
				if (checkedId == R.id.impact) {
					lltSize.setVisibility(View.VISIBLE);
					rb1.setText("148mm");
					rb2.setText("241mm");
					rb3.setText("76mm");
					rb3.setVisibility(View.VISIBLE);
					rgWidth.check(R.id.mm_1);
				} else {
					rb1.setText("182(B5)");
					rb2.setText("210(A4)");
					rb3.setVisibility(View.INVISIBLE);
					rgWidth.check(R.id.mm_1);
					lltSize.setVisibility(View.GONE);
				}

				((View) rgBodyFixed.getParent()).setVisibility(View.VISIBLE);

				((View) rgHeader.getParent()).setVisibility(View.VISIBLE);
				((View) rgBodyTitle.getParent()).setVisibility(View.VISIBLE);

				// The sections become visible again with their earlier choices, so page-number and
				// fixed-row visibility is recomputed from those choices.
				boolean isShowPage = rgHeader.getCheckedRadioButtonId() == R.id.header_yes
						|| rgBodyTitle.getCheckedRadioButtonId() == R.id.body_title_yes;
				rgBodyFixed.getChildAt(1).setVisibility(isShowPage ? View.VISIBLE : View.GONE);
				((ViewGroup) rgPage.getParent()).setVisibility(isShowPage ? View.VISIBLE : View.GONE);
			}
		} else if (group == rgHeader || group == rgBodyTitle) {
			// Passing -1 for fixrow and pageStyle leaves those selections alone and updates only
			// visibility.
			setBodyPageViewState(-1, -1, 0);
		}
	}

	/**
	 * A fixrow of -1 skips the fixed-row update, 2 with a positive row checks the custom button
	 * labelled with that count, 1 checks yes, and anything else checks no; e.g. fixrow 2 with row
	 * 0 checks no. A pageStyle of -1 is skipped, 2 and 1 pick their buttons, and any other value
	 * picks page_0.
	 */
	private void setBodyPageViewState(int fixrow, int pageStyle, int row) {
		boolean isShowPage = rgHeader.getCheckedRadioButtonId() == R.id.header_yes
				|| rgBodyTitle.getCheckedRadioButtonId() == R.id.body_title_yes;
		if (isShowPage) {
			rgBodyFixed.getChildAt(1).setVisibility(View.VISIBLE);
			((ViewGroup) rgPage.getParent()).setVisibility(View.VISIBLE);
			if (pageStyle != -1) {
				rgPage.check(pageStyle == 2 ? R.id.page_2 : pageStyle == 1 ? R.id.page_1 : R.id.page_0);
			}
		} else {
			// Hidden choices are reset because getPagerBean reads rgBodyFixed regardless of
			// visibility; a fixrow other than -1, applied below, still overrides this reset.
			rgBodyFixed.check(R.id.body_fixed_no);
			rgPage.check(R.id.page_0);
			rgBodyFixed.getChildAt(1).setVisibility(View.GONE);
			((ViewGroup) rgPage.getParent()).setVisibility(View.GONE);
		}

		if (fixrow != -1) {
			if (fixrow == 2 && row > 0) {
				String rows = row + "行";
				rgBodyFixed.check(R.id.body_fixed_sure);
				rbFixedSure.setText(rows);
			} else {
				rgBodyFixed.check(fixrow == 1 ? R.id.body_fixed_yes : R.id.body_fixed_no);
			}
		}
	}

	/**
	 * A null bean is ignored. A printType of 3 is standard, 2 is impact and any other value is
	 * thermal. Checking rgPaper fires onCheckedChanged only when the paper changes, which resets
	 * width to mm_1, so each branch checks the width afterwards.
	 */
	public void setData(PagerBean data) {
		if (data == null) return;
		int type = data.printType;
		if (type == 3) {
			lltSize.setVisibility(View.VISIBLE);
			rgPaper.check(R.id.standard);
			rb1.setText("182(B5)");
			rb2.setText("210(A4)");
			rb3.setVisibility(View.INVISIBLE);
			// 94 maps to mm_1 and any other width to mm_2; getPagerBean maps mm_1 back to 94 and
			// mm_2 to 104.
			rgWidth.check(data.width == 94 ? R.id.mm_1 : R.id.mm_2);

			lltSize.setVisibility(View.GONE);
		} else if (type == 2) {
			lltSize.setVisibility(View.VISIBLE);
			rgPaper.check(R.id.impact);
			rb1.setText("148mm");
			rb2.setText("241mm");
			rb3.setText("76mm");
			int width = data.width;
			// E.g. width 105 checks mm_2 and 33 checks mm_3.
			rgWidth.check(width == 105 ? R.id.mm_2 : width == 62 ? R.id.mm_1 : width == 33 ? R.id.mm_3 : width == 170 ? R.id.mm_4 : R.id.mm_5);

			// Width 33 (mm_3) hides the size row, matching the width listener.
			if (width != 33) {
				rgSize.check(data.pageSize == 3 ? R.id.size_3 : data.pageSize == 2 ? R.id.size_2 : R.id.size_1);
			} else {
				lltSize.setVisibility(View.GONE);
			}
		} else {
			lltSize.setVisibility(View.GONE);
			rgPaper.check(R.id.thermal);

			lltSize.setVisibility(View.GONE);
			rb1.setText("110mm");
			rb2.setText("80mm");
			rb3.setText("58mm");
			// 32 checks mm_3, 48 checks mm_2 and anything else checks mm_1, which reads back as
			// 69; a stored 40 returns as 69.
			rgWidth.check(data.width == 32 ? R.id.mm_3 : data.width == 48 ? R.id.mm_2 : R.id.mm_1);
		}

		rgBold.check(data.thick ? R.id.bold : R.id.normal);
		rgFont.check(data.font == 2 ? R.id.black : data.font == 1 ? R.id.arial : R.id.printer);

		// Only impact and standard paper use per-page header, title, fixed-row and page-number
		// options.
		if (type > 1) {
			((View) rgHeader.getParent()).setVisibility(View.VISIBLE);
			((View) rgBodyTitle.getParent()).setVisibility(View.VISIBLE);
			// These checks can fire setBodyPageViewState(-1, -1, 0) through the listener before
			// the stored fixed-row and page values are applied below.
			rgHeader.check(data.headerperpage == 1 ? R.id.header_yes : R.id.header_no);
			rgBodyTitle.check(data.titleperpage == 1 ? R.id.body_title_yes : R.id.body_title_no);

			((View) rgBodyFixed.getParent()).setVisibility(View.VISIBLE);
			setBodyPageViewState(data.fixedbodyrows, data.pagenumberstyle, data.emptybodyrows);
		} else {
			((View) rgBodyFixed.getParent()).setVisibility(View.GONE);
			((View) rgHeader.getParent()).setVisibility(View.GONE);
			((View) rgBodyTitle.getParent()).setVisibility(View.GONE);
		}

		rgTime.check(data.showprinttime == 1 ? R.id.time_yes : R.id.time_no);
		rgTec.check(data.showtec == 1 ? R.id.tec_yes : R.id.tec_no);
	}

	public PagerBean getPagerBean() {
		PagerBean data = new PagerBean();
		// Any paper selection other than thermal or impact, including none, yields 3.
		data.printType = rgPaper.getCheckedRadioButtonId() == R.id.thermal ? 1 : rgPaper.getCheckedRadioButtonId() == R.id.impact ? 2 : 3;
		data.thick = rgBold.getCheckedRadioButtonId() == R.id.bold;
		data.font = rgFont.getCheckedRadioButtonId() == R.id.black ? 2 : rgFont.getCheckedRadioButtonId() == R.id.arial ? 1 : 0;

		int wId = rgWidth.getCheckedRadioButtonId();
		if (data.printType == 1) {
			// E.g. mm_2 gives 48, and mm_1 or no selection gives 69.
			data.width = wId == R.id.mm_3 ? 32 : wId == R.id.mm_2 ? 48 : 69;
		} else if (data.printType == 2) {
			// Impact codes: mm_2 is 105, mm_1 is 62, mm_3 is 33, mm_4 is 170, and anything else is
			// 110.
			data.width = wId == R.id.mm_2 ? 105 : wId == R.id.mm_1 ? 62 : wId == R.id.mm_3 ? 33 : wId == R.id.mm_4 ? 170 : 110;
			int sId = rgSize.getCheckedRadioButtonId();
			// Any size selection other than size_3 or size_2 yields 1.
			data.pageSize = sId == R.id.size_3 ? 3 : sId == R.id.size_2 ? 2 : 1;
		} else {
			data.width = wId == R.id.mm_1 ? 94 : 104;
		}

		if (data.printType > 1) {
			data.headerperpage = rgHeader.getCheckedRadioButtonId() == R.id.header_yes ? 1 : 0;
			data.titleperpage = rgBodyTitle.getCheckedRadioButtonId() == R.id.body_title_yes ? 1 : 0;

			// Page style is kept only while a per-page header or title is on.
			if (data.headerperpage == 1 || data.titleperpage == 1) {
				data.pagenumberstyle = rgPage.getCheckedRadioButtonId() == R.id.page_2 ? 2 : rgPage.getCheckedRadioButtonId() == R.id.page_1 ? 1 : 0;
			} else {
				data.fixedbodyrows = 0;
				data.pagenumberstyle = 0;
			}
		} else {
			data.headerperpage = data.titleperpage;
		}

		if (rgBodyFixed.getCheckedRadioButtonId() == R.id.body_fixed_sure) {
			// the custom row count is shown as "<rows>行", strip the trailing unit
			String text = rbFixedSure.getText().toString();
			// At least two characters ensure one digit precedes the unit suffix.
			if (!TextUtils.isEmpty(text) && text.length() >= 2) {
				// E.g. a label of "12行" parses "12" to 12, giving fixedbodyrows 2 and
				// emptybodyrows 12; a result of 0 or below falls back to 0.
				int rows = DataFormatUtil.parseInt(text.substring(0, text.length() - 1));
				if (rows > 0) {
					data.fixedbodyrows = 2;
					data.emptybodyrows = rows;
				} else {
					data.fixedbodyrows = 0;
				}
			} else {
				data.fixedbodyrows = 0;
			}
		} else {
			// Yes maps to 1, and no or no selection maps to 0.
			data.fixedbodyrows = rgBodyFixed.getCheckedRadioButtonId() == R.id.body_fixed_yes ? 1 : 0;
		}
		data.showprinttime = rgTime.getCheckedRadioButtonId() == R.id.time_yes ? 1 : 0;
		data.showtec = rgTec.getCheckedRadioButtonId() == R.id.tec_yes ? 1 : 0;
		return data;
	}
}
