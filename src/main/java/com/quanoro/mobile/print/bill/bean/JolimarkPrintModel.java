/*
 * Holds print data as nested byte lists or as a Base64 string, with target printer codes and a
 * copy count.
 */
package com.quanoro.mobile.print.bill.bean;

import java.util.List;

public class JolimarkPrintModel {

    public List<List<Byte>> ESC;
    public List<String> Privter_Codes;
    public String Base64ESC;
    public int Copies;
}
