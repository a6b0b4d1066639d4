/*
 * Returns one of three fixed server base addresses, chosen by the constant TYPE.
 */
package com.sz.jdp;

public class AddressConfig {
    private static final String real_url = "http://web.shop.example:8090";
    private static final String debug_url = "http://192.168.93.123:3000";
    private static final String demo_url="http://203.0.113.10:8090/";
    /**
     * 0 selects debug_url, 1 real_url and 2 demo_url; any other value leaves AddressBuild
     * returning the empty string.
     */
    private static final int TYPE=1;
    public static String AddressBuild() {
        String url="";
        if(TYPE==0){
            url=debug_url;
        }else if(TYPE==1){
            url=real_url;
        }else if(TYPE==2){
            url=demo_url;
        }
        return url;
    }
}
