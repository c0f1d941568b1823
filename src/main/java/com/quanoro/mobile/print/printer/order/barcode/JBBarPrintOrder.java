/*
 * Builds the list of command byte chunks for JB label printers. For every layout in printData,
 * createPrintData calls init, which emits SIZE and GAP from the label dimensions and a fixed setup
 * ending in CLS. It then adds the elements and, if the count is positive, PRINT 1,num. Element
 * builders compose a comma-separated command in the shared buffer sb and pass it to addOrder,
 * which encodes it as GBK, adds it to printContent with a CRLF chunk and empties sb. Bitmaps use
 * addOrderWithoutLine so the raster bytes follow their header directly.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BTruthfulnessDict;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.ImageTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * JB 条码打印指令
 */
public class JBBarPrintOrder extends BarPrintOrder {
	/**
	 * Scratch buffer shared by all builders, emptied after each emit.
	 */
	private final StringBuffer sb = new StringBuffer();


	/**
	 * Emits BARCODE x,y,"type",height,1,0,2,2,"data", where height is 38 less than the element
	 * height, so 100 gives 62.
	 */
	private void addBarcode(int x, int y, String codetype, int height, String data) {
		sb.append("BARCODE ");
		sb.append(x);
		sb.append(",");
		sb.append(y);
		sb.append(",");
		sb.append("\"");
		sb.append(codetype);
		sb.append("\"");
		sb.append(",");
		sb.append(height - 38);
		sb.append(",");
		sb.append("1,");
		sb.append("0,");
		sb.append("2,");
		sb.append("2,");
		sb.append("\"");
		sb.append(data);
		sb.append("\"");
		addOrder(sb.toString());
	}

	/**
	 * Rounds the size down to multiples of 8 and emits a BITMAP header ending in ",0,", followed
	 * by the raster chunk with no CRLF between them. Width 100 becomes 96, written as 12 bytes per
	 * row. Nothing is emitted when content is empty or a rounded size is 0.
	 */
	private void addBitmap(int x, int y, int width, int height, String content) {
		width = (width / 8) * 8;
		height = (height / 8) * 8;
		if (!TextUtils.isEmpty(content) && width > 0 && height > 0) {
			Bitmap bitmap = ImageTools.stringToBitmap(content);
			bitmap = GpUtils.resizeImage(bitmap, width, height);
			sb.append("BITMAP ");
			sb.append(x);
			sb.append(",");
			sb.append(y);
			sb.append(",");
			sb.append(width / 8);
			sb.append(",");
			sb.append(height);
			sb.append(",0,");
			addOrderWithoutLine(sb.toString());
			ArrayList<Byte> content2 = new ArrayList<>();
			byte[] datas = GpUtils.bitmapToPix(bitmap, (byte) 1);
			GpUtils.addBitImage(datas, content2);
			printContent.add(content2);
		}
	}

	/**
	 * Adds a CR LF pair as its own chunk. addOrder and init use it to end command lines.
	 */
	private void addLine() {
		List<Byte> l = new ArrayList<>();
		l.add((byte) 0x0D);
		l.add((byte) 0x0A);
		printContent.add(l);
	}

	/**
	 * Encodes s as GBK, adds it as one chunk followed by a CRLF chunk, and clears sb. If GBK is
	 * unsupported, only the stack trace is printed.
	 */
	protected void addOrder(String s) {
		try {
			List<Byte> l = new ArrayList<>();
			byte[] b = s.getBytes("GBK");
			for (byte item : b) {
				l.add(item);
			}
			sb.delete(0, sb.length());
			printContent.add(l);
			addLine();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like addOrder but with no CRLF, so the next chunk continues the same line.
	 */
	private void addOrderWithoutLine(String s) {
		try {
			List<Byte> l = new ArrayList<>();
			byte[] b = s.getBytes("GBK");
			for (byte item : b) {
				l.add(item);
			}
			sb.delete(0, sb.length());
			printContent.add(l);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on element type as 0 field, 1 code, 2 image, 3 remark, 4 date. Elements are
	 * placed at their own x with no shift. For printType 1, the code image is 38 shorter than the
	 * element and its caption is placed 2 below it.
	 */
	private void addPrintData(int index, BPrintData bPrintData) {
		List<BData> bData = bPrintData.data;
		for (BData data : bData) {
			switch (data.type) {
				case 0:
					addText((int) data.x, (int) data.y, data.font, data.isPrintTitle ? data.title + ":" + getData(index, data.field) : getData(index, data.field));
					break;
				case 1:
					String barCode = getData(index, "barCode");
					if (data.printType == 1) {
						int height = (int) (data.height - 38);
						Bitmap qrCodeBitmap = QRCodeUtil.createQRCode(barCode, (int) data.width, height,
								CodeFormatUtils.getCodeFormat(data.codeType));
						if (qrCodeBitmap != null) {
							String img = ImageTools.bitmaptoString(qrCodeBitmap);
							addBitmap((int) data.x, (int) data.y, (int) data.width, height, img);
							addText((int) data.x, (int) (data.y + height + 2), 0, barCode);
						}
					} else {
						addBarcode((int) data.x, (int) data.y, data.codeType, (int) data.height, barCode);
					}
					break;
				case 2:
					addBitmap((int) data.x, (int) data.y, (int) data.width, (int) data.height, data.image);
					break;
				case 3:
					addText((int) data.x, (int) data.y, data.font, data.remark);
					break;
				case 4:
					String title = TextUtils.isEmpty(data.title) ? "当前日期" : data.title;
					addText((int) data.x, (int) data.y, data.font, data.isPrintTitle ? title + ":" + getPrintDate() : getPrintDate());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Emits TEXT x,y,"TSS24.BF2",0,m1,m2,"content". Font 1 sets the first multiplier to 2, font 2
	 * the second and font 3 both. Other fonts use 1,1.
	 */
	private void addText(int x, int y, int font, String content) {
		sb.append("TEXT ");
		sb.append(x);
		sb.append(",");
		sb.append(y);
		sb.append(",");
		sb.append("\"TSS24.BF2\",");
		sb.append("0,");
		switch (font) {
			case 0:
				sb.append("1,");
				sb.append("1,");
				break;
			case 1:
				sb.append("2,");
				sb.append("1,");
				break;
			case 2:
				sb.append("1,");
				sb.append("2,");
				break;
			case 3:
				sb.append("2,");
				sb.append("2,");
				break;
			default:
				sb.append("1,");
				sb.append("1,");
				break;
		}
		sb.append("\"");
		sb.append(content);
		sb.append("\"");
		addOrder(sb.toString());
	}

	@Override
	public List<List<Byte>> createPrintData() {
		// init runs before each label's elements, so every label restates size, gap and setup,
		// ending with CLS.
		for (int i =0; i < printData.size(); i++) {
			BPrintData bPrintData = printData.get(i);
			init(bPrintData.truthfulnessDict);
			addPrintData(i, bPrintData);
			// num is parsed and truncated, so 2.9 prints 2 copies.
			double d = DataFormatUtil.parseDouble(getData(i, "num"));
			int num=(int)d;
			//数量<=0时只发指令, 不打印
			if(num>0){
				addOrder("PRINT 1,"+num);
			}
		}
		return printContent;
	}

	@Override
	public void setPrintData(List<BPrintData> printData) {
		super.setPrintData(printData);
    }

	/**
	 * Page size is sent first, then the fixed setup. Labels differ only in their size and gap
	 * values.
	 */
	protected void init(BTruthfulnessDict bTruthfulnessDict) {
		setPageSize(bTruthfulnessDict);
		addOrder("REFERENCE 8,8");
		addOrder("SPEED 4");
		addOrder("DENSITY 8");
		addOrder("DIRECTION 0");
		addOrder("SET HEAD ON");
		addOrder("SET PRINTKEY OFF");
		addOrder("SET KEY1 ON");
		addOrder("SET KEY2 ON");
		addOrderWithoutLine("SHIFT 0");
		// This CRLF ends the SHIFT command above.
		addLine();
		addOrder("CLS");
	}

	/**
	 * Sizes and gap are truncated to whole numbers, so a label 50.7 wide is sent as 50 mm. The
	 * first addOrder empties sb, so GAP starts a new command.
	 */
	protected void setPageSize(BTruthfulnessDict bTruthfulnessDict) {
		sb.append("SIZE ");
		sb.append((int)bTruthfulnessDict.width);
		sb.append(" mm,");
		sb.append((int)bTruthfulnessDict.height);
		sb.append(" mm");
		addOrder(sb.toString());
		sb.append("GAP ");
		sb.append((int)bTruthfulnessDict.space);
		sb.append(" mm,0 mm");
		addOrder(sb.toString());
	}
}
