/*
 * Holds one shared printer name, empty until some code assigns it.
 */
package com.zaltefen.gloriacell;

public class setprint {
    public static String namaPrinter="";
}
