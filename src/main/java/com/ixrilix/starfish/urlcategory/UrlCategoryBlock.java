/*
 * Holds one URL's category record: a version, weighted keywords, category ids, a level string and
 * extension bytes by id. UrlCategorySerializer converts it and UrlCategoryDB stores it.
 */
package com.ixrilix.starfish.urlcategory;

import com.ixrilix.utils.EqualsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class UrlCategoryBlock {
    /***
     *版本ID
     */
    public int version;

    /**
     * 关键字和权重
     */
    public HashMap<String, Integer> keywords = new HashMap<String, Integer>();

    /**
     * 所属分类
     */
    public HashSet<Integer> categories = new HashSet<Integer>();

    /**
     * 对应的级别
     */
    public String level;

    /****
     * 扩展信息
     * extendId是扩展id，byte[]是该扩展的信息。
     */
    public HashMap<String, byte[]> extendInfoes = new HashMap<String, byte[]>();

    /**
     * Equality includes level, which may be null, as in a fresh block.
     */
    @Override
    public boolean equals(Object obj) {
        // Null or any other type is unequal; the fields are then compared in declaration order and
        // the method returns false at the first mismatch.
        if (null == obj || !(obj instanceof UrlCategoryBlock)) {
            return false;
        }
        UrlCategoryBlock other = (UrlCategoryBlock) obj;
        if (this.version != other.version) {
            return false;
        }
        if (!EqualsUtil.equals(this.keywords, other.keywords)) {
            return false;
        }
        if (!EqualsUtil.equals(this.categories, other.categories)) {
            return false;
        }
        // Objects.equals treats two null levels as equal, and a null level against a non-null one
        // as unequal.
        if (!Objects.equals(this.level, other.level)) {
            return false;
        }
        if (!EqualsUtil.equals(this.extendInfoes, other.extendInfoes)) {
            return false;
        }
        return true;
    }
}
