/*
 * Builds the list of command byte chunks for FXX label printers from each layout in printData. For
 * every label, createPrintData sets the horizontal shift offsetx, writes a header with page height
 * and copy count and adds the elements through addPrintData. It closes the label with FORM and
 * PRINT only when the count is positive. Element builders write text into the shared buffer sb and
 * pass it to addOrder, which encodes it as GBK, adds it to printContent and empties sb. Commands
 * carry their own "\n" terminators, and offsetx is added to every x.
 */
package com.quanoro.mobile.print.printer.order.barcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanoro.mobile.print.barcode.bean.BData;
import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.printer.util.CodeFormatUtils;
import com.quanoro.mobile.print.scan.QRCodeUtil;
import com.quanoro.mobile.print.utils.DataFormatUtil;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.ImageTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * FXX 条码打印指令
 */
public class FXXBarPrintOrder extends BarPrintOrder {
	/**
	 * Scratch buffer shared by all builders, emptied after each emit.
	 */
	private final StringBuffer sb = new StringBuffer();
	/**
	 * Horizontal shift in dots, set by createPrintData for each label and truncated to int
	 * wherever it is added to x.
	 */
	private float offsetx = 0f;


	/**
	 * Sends BT 7 0 0, the BARCODE line and its newline as one chunk, then BT OFF as a second
	 * chunk. The bar height is 38 less than the element height.
	 */
	private void addBarcode(int x, int y, String codetype, int height, String data) {
		sb.append("BT 7 0 0" + "\n");
		sb.append("BARCODE ");
		sb.append(codetype);
		sb.append(" ");
		sb.append("1 ");
		sb.append("1 ");
		sb.append(height - 38);
		sb.append(" ");
		sb.append(x+(int)offsetx);
		sb.append(" ");
		sb.append(y);
		sb.append(" ");
		sb.append(data);
		sb.append("\n");
		addOrder(sb.toString());
		addOrder("BT OFF\n");
	}

	/**
	 * Rounds the size down to multiples of 8, then emits the CG header, the raster data and a lone
	 * newline. The header has no terminator, so the raster bytes follow it directly. The newline
	 * is appended after sb was emptied, so it goes out on its own. Nothing is emitted for empty
	 * content or a width or height under 8.
	 */
	private void addBitmap(int x, int y, int width, int height, String content) {
		width = (width / 8) * 8;
		height = (height / 8) * 8;
		if (!TextUtils.isEmpty(content) && width > 0 && height > 0) {
			Bitmap bitmap = ImageTools.stringToBitmap(content);
			bitmap = GpUtils.resizeImage(bitmap, width, height);
			sb.append("CG ");
			sb.append(width / 8).append(" ");
			sb.append(height).append(" ");
			sb.append(x+(int)offsetx);
			sb.append(" ");
			sb.append(y);
			sb.append(" ");
			addOrderWithoutLine(sb.toString());
			ArrayList<Byte> content2 = new ArrayList<>();
			byte[] datas = GpUtils.bitmapToPix(bitmap, (byte) 0);
			GpUtils.addBitImage(datas, content2);
			printContent.add(content2);
			sb.append("\n");
			addOrder(sb.toString());
		}
	}

	/**
	 * Encodes s as GBK, adds it as one chunk and clears sb. No terminator is added, so callers
	 * include "\n" themselves.
	 */
	private void addOrder(String s) {
		try {
			List<Byte> l = new ArrayList<Byte>();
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
	 * Behaves exactly like addOrder. The CG header uses it so the raster data follows without a
	 * break.
	 */
	private void addOrderWithoutLine(String s) {
		try {
			List<Byte> l = new ArrayList<Byte>();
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
	 * Dispatches on element type as 0 field, 1 code, 2 image, 3 remark, 4 date. x is passed
	 * unchanged because each builder adds offsetx. For printType 1, the code image is 38 shorter
	 * than the element and its caption sits 2 below it.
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
	 * Emits a SETMAG line with two multipliers of 1 or 2 chosen by font 0 to 3, then TEXT with
	 * font 5 size 0 at x + offsetx. Unknown fonts use 1 1, and both lines go out as one chunk.
	 */
	private void addText(int x, int y, int font, String content) {

		sb.append("SETMAG ");
		switch (font) {
			case 0:
				sb.append("1 ");
				sb.append("1");
				break;
			case 1:
				sb.append("2 ");
				sb.append("1");
				break;
			case 2:
				sb.append("1 ");
				sb.append("2");
				break;
			case 3:
				sb.append("2 ");
				sb.append("2");
				break;
			default:
				sb.append("1 ");
				sb.append("1");
				break;
		}
		sb.append("\n");
		sb.append("TEXT ");
        sb.append("5 ");
        sb.append("0 ");
		sb.append(x+(int)offsetx);
		sb.append(" ");
		sb.append(y);
		sb.append(" ");
		sb.append(content);
		sb.append("\n");
		addOrder(sb.toString());
	}

	@Override
	public List<List<Byte>> createPrintData() {
		for (int i=0; i < printData.size(); i++) {
			BPrintData bPrintData = printData.get(i);
			double d = DataFormatUtil.parseDouble(getData(i, "num"));
			int num=(int)d;
			// For a label 50 wide, (50 - 1.5) / 25.4 * 200 is about 381.9, so offsetx is about
			// 194.1 and 194 is added to each x.
			offsetx = (576-(bPrintData.truthfulnessDict.width-1.5f)/25.4f*200);
			// Header and content are emitted for every label. The height is the label height in mm
			// converted to dots at 200 per inch.
			int pageHeight = (int) (bPrintData.truthfulnessDict.height / 25.4f * 200);
			addOrder("! 0 200 200 "+pageHeight+" "+num+"\n");
			addPrintData(i, bPrintData);
			//数量<=0时只发指令, 不打印
			if(num>0){
				addOrder("FORM"+"\n");
				addOrder("PRINT"+"\n");
			}

		}
		return printContent;
	}

	@Override
	public void setPrintData(List<BPrintData> printData) {
		super.setPrintData(printData);
    }
}
