/*
 * Identifies the browser in a user-agent string and renders it as a numeric code. Each constant's
 * constructor appends it to a static list, so the lookup tries constants in declaration order. The
 * first constant with an alias in the string, compared case-insensitively, wins. That constant's
 * regex then stores the major version for the calling thread, which toString reads back after the
 * BrowserType id.
 */
package com.ixrilix.useragentutils;

import com.ixrilix.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Browser {


    /**
     * Order decides ties: a string containing both "Chrome" and "Safari" resolves to CHROMEN
     * because it comes earlier.
     */
    MAXTHON(BrowserType.MAXTHON, new String[]{"Maxthon"}, "MAXTHON (([\\d]+)\\.([\\w]+))"),
    SOGOU(BrowserType.SOGOU, new String[]{"MetaSr"}, "SE.*MetaSr (([\\d]+)\\.([\\w]+))"),
    TENCENT(BrowserType.TENCENT, new String[]{"TencentTraveler"}, "TencentTraveler (([\\d]+)\\.([\\w]+))"),
    THEWORLD(BrowserType.THEWORLD, new String[]{"TheWorld"},"TheWorld (([\\d]+)\\.([\\w]+))"),
    /**
     * No version regex, so this constant's version stays 0.
     */
    QIHOO360(BrowserType.BROWSER360,new String[]{"360SE"},null),
    OPERA(BrowserType.OPERA, new String[]{"Opera",}, "Opera\\/(([\\d]+)\\.([\\w]+))"),
    CHROMEN(BrowserType.CHROME, new String[]{"Chrome"},"Chrome\\/(([0-9]+)\\.?([\\w]+)?(\\.[\\w]+)?(\\.[\\w]+)?)"),
    FIREFOX(BrowserType.FIREFOX, new String[]{"Firefox"},"Firefox\\/(([0-9]+)\\.?([\\w]+)?(\\.[\\w]+)?(\\.[\\w]+)?)"),
    SAFARI(BrowserType.SAFARI, new String[]{"Safari"}, "Version\\/(([0-9]+)\\.?([\\w]+)?(\\.[\\w]+)?)"),    
    IE(BrowserType.IE, new String[]{"MSIE"},"MSIE (([\\d]+)\\.([\\w]+))"),
    /**
     * With no aliases the lookup loop never picks this constant; it is only the fallback result.
     */
    UNKNOWN(BrowserType.OTHER, new String[0],null);



    private final BrowserType type;
    private final String[] aliases;
    // Per thread, because the constants are shared: each caller reads the version it parsed.
    private final ThreadLocal<Integer> version = ThreadLocal.withInitial(() -> 0);
    /**
     * Stays null when the regex string is null or empty, and setVersion then leaves the version at
     * 0.
     */
    private Pattern versionPattern;
    /**
     * Has no initializer, so the list the constructors build is not reset when the static fields
     * are initialized after the constants.
     */
    private static List<Browser> browsers;

    Browser(BrowserType type,String[] aliases,String versionRegexString) {
        this.type = type;
        this.aliases = aliases;
        if(!StringUtil.isNullOrEmpty(versionRegexString))
            this.versionPattern = Pattern.compile(versionRegexString);

        addBrowser(this);
    }
    private static void addBrowser(Browser  browser) {
        if(browsers ==null)
            browsers = new ArrayList<Browser>();
        browsers.add(browser);
    }

    /**
     * The string is lower-cased again for every alias tried; a null ua fails on the first alias.
     */
    public static Browser parseUserAgentString(String ua) {
        for (Browser browser : browsers)
            for (String aliase : browser.aliases)
                if (ua.toLowerCase().indexOf(aliase.toLowerCase()) != -1) {
                    //找到浏览器后，才能获取version
                    browser.setVersion(ua);
                    return browser;
                }
        return UNKNOWN;
    }

    private void  setVersion(String ua)
    {
        // Reset first, so a match with no version does not keep the version from this thread's
        // previous call.
        this.version.set(0);
        if(this.versionPattern != null)
        {
            Matcher matcher = this.versionPattern.matcher(ua);
            if(matcher.find())
                this.version.set(StringUtil.parseInt(matcher.group(2),0));
        }
    }

    @Override
    public String toString() {
        // E.g. CHROME id 3 with version 58 gives "3058", and with no version "30".
        if(this.version.get() ==0)//不能识别版本
            return String.format("%s0",this.type.getId());
        return String.format("%s0%s",this.type.getId(),this.version.get());
    }
}
