/*
 * Checked exception holding a message constant for a null order creator.
 */
package com.quanoro.mobile.print.exception;

/**
 * 功能：异常
 */

public class PrintException extends Exception{
    public static final String EXCEPTION_ORDER_CREATOR_NULL = "the orderCreator can not be null";
}
