package com.zaltatra.laserlightsimulator;

import android.graphics.Bitmap;

/**
 * Holds one list entry: two bitmaps and text fields. getAge returns the value passed as k.
 */
public class Employee
{
    private Bitmap bmp;
    private String name;
    private String desc;

    private Bitmap bg1;
    private String LINK,size,install;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {

        this.size = size;

    }

    /**
     * b is returned by getBitmap, bg by getBg1, n by getName, k by getAge, install by getInstall
     * and siz by getSize.
     */
    public Employee(Bitmap b, Bitmap bg, String n, String k, String LINK,String install,String siz)
    {
        super();
        bg1=bg;

        bmp = b;
        name = n;
        desc=k;
        this.size=siz;
        this.LINK=LINK;
        setInstall(install);
    }

    public Bitmap getBg1() {
        return bg1;
    }

    public void setBg1(Bitmap bg1) {
        this.bg1 = bg1;
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public String getName() {
        return name;
    }
    public String getAge() {
        return desc;
    }

    public String getLINK() {
        return LINK;
    }

    public void setLINK(String LINK) {
        this.LINK = LINK;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String install) {
        this.install = install;
    }
}
