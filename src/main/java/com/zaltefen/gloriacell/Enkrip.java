/*
 * Reverses a string character by character; "abc" becomes "cba".
 */
package com.zaltefen.gloriacell;

public class Enkrip {
    public static String StringReverse(String s){
        return new StringBuilder(s).reverse().toString();
    }
}
