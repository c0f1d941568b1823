/*
 * Default returns the decimal's String.valueOf text: 2.5 gives "2.5" and 3 gives "3.0".
 */
package com.quanoro.mobile.print.provider;

public class DecimalProvider {
   public String getDecimalValue(String value, double decimal){
       return String.valueOf(decimal);
   }
}
