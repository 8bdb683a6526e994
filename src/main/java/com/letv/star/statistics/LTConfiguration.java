/*
 * Supplies app settings from a shared Configuration store. The static block first sets default
 * properties, then asks Configuration to load letv.properties, first from the working directory
 * and then from the classpath root. Getters read single keys; the boolean getters and two string
 * getters fall back to a fixed value when the read throws.
 */
package com.letv.star.statistics;

import android.text.TextUtils;

import java.io.File;

public class  LTConfiguration {

    static {
        Configuration.setProperty("letv.partner", "_");
        Configuration.setProperty("letv.source", "phone");
        Configuration.setProperty("letv.flurry.key","YOUR_FLURRY_API_KEY");//Flurry Api Key
        Configuration.setProperty("letv.debug","false");
        Configuration.setProperty("letv.showinstallitem","true");//is show install_item
        String file="letv.properties";
        Configuration.loadProperties("."+File.separatorChar+file);
        Configuration.loadProperties(LTConfiguration.class.getResourceAsStream("/"+file));
    }

    public static String getPartner() {
        String partner = Configuration.getProperty("letv.partner");
        // A null or empty partner yields "_" rather than the stored value.
        if (TextUtils.isEmpty(partner)) {
            return "_";
        }
        return partner;
    }

    public static String getSource() {
        return Configuration.getProperty("letv.source");
    }

    public static String getFlurryKey() {
        return Configuration.getProperty("letv.flurry.key");
    }

    public static boolean isDebug(){
        boolean ret= false;
        try{
            // If getBoolean throws, for example on a missing key, the default false is kept.
            ret= Configuration.getBoolean("letv.debug");
        }catch(Exception e){}
        return ret;
    }

    public static boolean isShowInstallItem(){
        boolean ret= true;
        try{
            ret= Configuration.getBoolean("letv.showinstallitem");
        }catch(Exception e){}
        return ret;
    }

    public static String getSerVersion(){
        String ser_version = "1.1.0";
        try{
            // The "1.1.0" default is returned only if getProperty throws; a missing key that
            // returns null gives null, since no default is set for this key above.
            ser_version = Configuration.getProperty("letv.ser_version");
        }catch(Exception e){}
        return ser_version;
    }

    public static String getAgent(){
        String agent = "android";
        try{
            // As with the service version, "android" survives only when the read throws.
            agent = Configuration.getProperty("letv.ser_agent");
        }catch(Exception e){}
        return agent;
    }
}
