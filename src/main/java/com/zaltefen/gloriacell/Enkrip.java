package com.zaltefen.gloriacell;

public class Enkrip {
    public static String StringReserve(String s){
        return new StringBuilder(s).reverse().toString();
    }
}
