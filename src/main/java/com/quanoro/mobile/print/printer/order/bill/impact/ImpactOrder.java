/*
 * Builds the byte commands for impact bill printers on top of BillPrintOrder. Each method returns
 * the bytes for one step, or an empty list when that step has no command. Most choices depend on
 * the width field. Widths 33 to 36 skip line connection and page setup, and 33 and 36 also skip
 * the default line space. Width 105 adds a leading blank line, and 62 selects its own page sizes.
 * Bitmaps come back as 100-byte chunks closed by setDefaultLineSpace, while QR codes and cutting
 * produce no bytes.
 */
package com.quanoro.mobile.print.printer.order.bill.impact;

import android.graphics.Bitmap;

import com.quanoro.mobile.print.printer.order.bill.BillPrintOrder;
import com.quanoro.mobile.print.utils.GpUtils;
import com.quanoro.mobile.print.utils.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImpactOrder extends BillPrintOrder {

    @Override
    public int getBleSendTimeSpan() {
        return 10;
    }

    /****************************************************************/
    /*                                                              */
    /*                           Control                            */
    /*                                                              */
    /****************************************************************/
    @Override
    public ArrayList<Byte> initialize() {
        ArrayList<Byte> bytes = new ArrayList<>(4);
        bytes.addAll(super.initialize());
        // Appends 28, 38 after whatever the parent's initialize returns; cancelBitmapMode sends
        // this same pair on its own.
        bytes.add((byte) 28);
        bytes.add((byte) 38);
        return bytes;
    }

    @Override
    public ArrayList<Byte> cancelBitmapMode() {
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 28);
        bytes.add((byte) 38);
        return bytes;
    }

    /****************************************************************/
    /*                                                              */
    /*                           Fonts                              */
    /*                                                              */
    /****************************************************************/
    @Override
    public ArrayList<Byte> setFonts(int fonts) {
        // Fonts 1 and 2 pass through unchanged; any other value falls back to 1 before the
        // three-byte command 28, 107, n is built.
        switch (fonts) {
            case 1:
            case 2:
                break;
            default:
                fonts = 1;
                break;
        }
        ArrayList<Byte> bytes = new ArrayList<>(3);
        bytes.add((byte) 28);
        bytes.add((byte) 107);
        bytes.add((byte) fonts);
        return bytes;
    }

    @Override
    public ArrayList<Byte> setTextStyle(boolean bold, boolean doubleHeight) {
        ArrayList<Byte> bytes = new ArrayList<>();
        // At width 33 the mode byte ORs 8 for bold and both 16 and 32 for double height, so bold
        // double height gives 56; it is followed by 28, 87 and then 1 or 0.
        if (this.width == 33) {
            bytes.add((byte) 27);
            bytes.add((byte) 33);
            bytes.add((byte) ((bold ? 8 : 0) | (doubleHeight ? 16 : 0) | (doubleHeight ? 32 : 0)));
            bytes.add((byte) 28);
            bytes.add((byte) 87);
            if (doubleHeight) {
                bytes.add((byte) 1);
            } else {
                bytes.add((byte) 0);
            }
        } else {
            // Other widths send 28, 33 with 12 or 0 for double height, then two 27-prefixed bytes:
            // 69 and 71 for bold, 70 and 72 for not bold.
            bytes.add((byte) 28);
            bytes.add((byte) 33);
            if (doubleHeight) {
                bytes.add((byte) 12);
            } else {
                bytes.add((byte) 0);
            }
            bytes.add((byte) 27);
            if (bold) {
                bytes.add((byte) 69);
                bytes.add((byte) 27);
                bytes.add((byte) 71);
            } else {
                bytes.add((byte) 70);
                bytes.add((byte) 27);
                bytes.add((byte) 72);
            }
        }
        return bytes;
    }

    @Override
    public ArrayList<Byte> setLineSpace(float flag) {
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 27);
        bytes.add((byte) 65);
        // The float is narrowed to int and then to byte, so 3.9 sends 3 and 300 wraps to 44.
        bytes.add((byte) flag);
        return bytes;
    }

    @Override
    public ArrayList<Byte> setDefaultLineSpace() {
        // Only widths 33 and 36 get no default line space; every other width uses the parent's
        // bytes.
        return (this.width == 33 || this.width == 36) ? new ArrayList<>(0) : super.setDefaultLineSpace();
    }

    @Override
    public ArrayList<Byte> setLineConnection() {
        // Skips the whole range 33 to 36 inclusive, unlike setDefaultLineSpace, which skips only
        // 33 and 36.
        if (this.width >= 33 && this.width <= 36) {
            return new ArrayList<>(0);
        }
        ArrayList<Byte> bytes = new ArrayList<>(3);
        bytes.add((byte) 28);
        bytes.add((byte) 118);
        bytes.add((byte) 1);
        return bytes;
    }

    @Override
    public ArrayList<Byte> setAlign(int align) {
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 27);
        bytes.add((byte) 97);
        // align is sent unchecked as a single byte.
        bytes.add((byte) align);
        return bytes;
    }

    @Override
    public ArrayList<Byte> feed() {
        ArrayList<Byte> bytes = new ArrayList<>();
        // Feeding is the single byte 12; ImpactYMOrder at width 36 and some model classes replace
        // it with 27, 100, 7.
        bytes.add((byte) 12);
        return bytes;
    }

    @Override
    public ArrayList<Byte> cut() {
        return new ArrayList<>(0);
    }


    /****************************************************************/
    /*                                                              */
    /*                        Print Content                         */
    /*                                                              */
    /****************************************************************/
    @Override
    public ArrayList<Byte> printStartLine() {
        // Only width 105 starts the bill with a blank line.
        return this.width == 105 ? addBlankLine(false, 1) : new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> printEndLine() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<Byte> printText(String str) {
        return super.printText(str);
    }

    @Override
    public ArrayList<List<Byte>> printBitmap(Bitmap bm, int align) {
        ArrayList<List<Byte>> lines = new ArrayList<>();
        ArrayList<Byte> bytes = new ArrayList<>();
        // Height is rounded up to a multiple of 24 and width is scaled by the same ratio, so a
        // 200×50 image becomes 288×72 before grayscale conversion and packing to the page width.
        int bitHeight = (bm.getHeight() + 23) / 24 * 24;
        int bitWidth = bm.getWidth() * bitHeight / bm.getHeight();
        // A zero scaled width returns an empty list, without even the trailing line-space entry.
        if (bitWidth > 0 && bitHeight > 0) {
            Bitmap resizeBitmap = GpUtils.resizeImage(GpUtils.toGrayscale(bm), bitWidth, bitHeight);
            byte[] bitmapData = GpUtils.bitmapToBWPix(resizeBitmap, PrinterFactory.getPageWidth(this.width), align);
            GpUtils.addImpactBitImage(bitmapData, bytes, bitHeight, 0);
            // Exactly 200 encoded bytes give two chunks, and an empty encoding gives none.
            for (int i = 0; i < bytes.size(); ) {
                if (bytes.size() > i + 100) {
                    lines.add(bytes.subList(i, i + 100));
                    i += 100;
                } else {
                    lines.add(bytes.subList(i, bytes.size()));
                    break;
                }
            }
            // The last entry is the default line space, which is an empty list at widths 33 and
            // 36.
            lines.add(setDefaultLineSpace());
        }
        return lines;
    }

    @Override
    public ArrayList<List<Byte>> printQRCode(String content, int align) {
        // QR codes produce no bytes on these printers.
        return new ArrayList<>(0);
    }

    /****************************************************************/
    /*                                                              */
    /*                          PageConfig                          */
    /*                                                              */
    /****************************************************************/
    @Override
    public ArrayList<Byte> setPageConfig(int type) {

        byte[] pageStartString;
        byte[] pageConfigString;
        // Widths 33 to 36 have no page setup.
        if (this.width >= 33 && this.width <= 36) {
            return new ArrayList<>(0);
        }

        // Types 1 to 3 each select a start sequence and a config sequence, and width 62 has its
        // own config bytes; any other type yields an empty list.
        switch (type) {
            case 1:
                if (this.width == 62) {
                    pageStartString = new byte[]{0x1b, 0x28, 0x55, 0x01, 0x00, 0x0a};
                    pageConfigString = new byte[]{0x1b, 0x28, 0x43, 0x02, 0x00, (byte) 0x85, 0x0a};
                } else {
                    pageStartString = new byte[]{0x1b, 0x28, 0x55, 0x01, 0x00, 0x0a};
                    pageConfigString = new byte[]{0x1b, 0x28, 0x43, 0x02, 0x00, 0x78, 0x0f};
                }
                break;

            case 2:
                if (this.width == 62) {
                    pageStartString = new byte[]{0x1b, 0x28, 0x55, 0x01, 0x00, 0x0a};
                    pageConfigString = new byte[]{0x1b, 0x28, 0x43, 0x02, 0x00, 0x42, 0x05};
                } else {
                    pageStartString = new byte[]{0x1b, 0x28, 0x55, 0x01, 0x00, 0x3c};
                    pageConfigString = new byte[]{0x1b, 0x28, 0x43, 0x02, 0x00, 0x4A, 0x01};
                }
                break;

            case 3:
                if (this.width == 62) {
                    pageStartString = new byte[]{0x1b, 0x28, 0x55, 0x01, 0x00, 0x0a};
                    pageConfigString = new byte[]{0x1b, 0x28, 0x43, 0x02, 0x00, (byte) 0x82, 0x03};
                } else {
                    pageStartString = new byte[]{0x1b, 0x28, 0x55, 0x01, 0x00, 0x0a};
                    pageConfigString = new byte[]{0x1b, 0x28, 0x43, 0x02, 0x00, 0x28, 0x05};
                }
                break;
            default:
                pageStartString = new byte[]{};
                pageConfigString = new byte[]{};
                break;
        }
        // Start bytes are written before config bytes.
        ArrayList<Byte> bytes = new ArrayList<>();
        for (byte p : pageStartString) {
            bytes.add(p);
        }
        for (byte p : pageConfigString) {
            bytes.add(p);
        }
        return bytes;
    }


}
