/*
 * Names each browser family and gives it a numeric id, which Browser.toString writes in front of
 * the version.
 */
package com.ixrilix.useragentutils;

public enum BrowserType {

    OTHER(0, "Other"),
    IE(1, "Internet Explorer"),
    FIREFOX(2, "Fire fox"),
    CHROME(3, "google chrome"),
    OPERA(4, "Opera"),
    SAFARI(5, "Apple safari"),
    MAXTHON(6,"Maxthon"),
    TENCENT(7,"Tencent Traveler"),
    SOGOU(8,"Sohu"),
    THEWORLD(9,"The world"),
    BROWSER360(10,"360");


    /**
     * The ids run from 0 to 10 with no repeats. Since 10 has two digits, the codes are not all the
     * same width.
     */
    private int id;
    private String name;

    BrowserType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }


}
