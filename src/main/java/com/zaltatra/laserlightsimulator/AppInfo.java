/*
 * Mutable holder for one stored ad entry: a store link, an icon URL, a package name and the icon
 * bitmap, which DatabaseHelper writes to and rebuilds from table rows.
 */
package com.zaltatra.laserlightsimulator;

import android.graphics.Bitmap;

public class AppInfo {

    String pkname, gurl, iconurl;
    Bitmap icon;

    /**
     * Arguments come in the order gurl, iconurl, pkname, icon, and GetAllAds passes row columns in
     * exactly this order.
     */
    public AppInfo(String gurl, String iconurl, String pkname, Bitmap icon) {
        this.gurl = gurl;
        this.iconurl = iconurl;
        this.pkname = pkname;
        this.icon = icon;
    }

    public String getPkname() {
        return pkname;
    }

    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    public String getGurl() {
        return gurl;
    }

    public void setGurl(String gurl) {
        this.gurl = gurl;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
