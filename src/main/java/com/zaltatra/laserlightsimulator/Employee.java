/*
 * Plain data holder pairing a foreground bitmap and a background bitmap with name, description,
 * link, install and size strings. Only bg, link, size and install have setters, so bmp, name and
 * desc stay as constructed.
 */
package com.zaltatra.laserlightsimulator;

import android.graphics.Bitmap;

/**
 * Holds one list entry: two bitmaps and text fields.
 */
public class Employee
{
    private Bitmap bmp;
    private String name;
    private String desc;

    private Bitmap bg;
    private String link,size,install;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {

        this.size = size;

    }

    /**
     * The strings go name, desc, link, install, size, which differs from the field order; swapping
     * install and size still compiles, so callers must keep this order.
     */
    public Employee(Bitmap bmp, Bitmap bg, String name, String desc, String link,String install,String size)
    {
        super();
        this.bg=bg;

        this.bmp = bmp;
        this.name = name;
        this.desc=desc;
        this.size=size;
        this.link=link;
        setInstall(install);
    }

    public Bitmap getBg() {
        return bg;
    }

    public void setBg(Bitmap bg) {
        this.bg = bg;
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public String getName() {
        return name;
    }
    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String install) {
        this.install = install;
    }
}
