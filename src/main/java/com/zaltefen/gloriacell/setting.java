/*
 * Process-wide static state shared by the screens: theme, currency symbol and rate, feature flags
 * filled by trx.getSaldo, and the login timer. bataswaktu is 5*60*1000 ms, or five minutes.
 */
package com.zaltefen.gloriacell;

public class setting {
    public static int defaultTheme=1,poinReward=0;
    public static double kurs=1;
    public static String simbolkurs="Rp ",menuVisible="";
    // host of the login form that Main's mnkirimServer posts
    public static String hostKirim="192.168.254.99:5980";
    public static long tmLogout=0,bataswaktu=5*60*1000;
    public static boolean mainAktif=false,masuk=false,gantiPassword=false,transfermember=false,petugasReward=false,
            daftarmember=false,groupowner=false,tampilMkiosHybrid=false,tampilListServer=false,bkodepos=false;
}
