/*
 * One category's id, weekAccess integer list, totalAccess count and lastAccessWeek date,
 * round-tripped by AudienceSerializer and compared by value field by field.
 */
package com.ixrilix.starfish.audience;

import com.ixrilix.utils.EqualsUtil;

import java.util.ArrayList;
import java.util.Date;

public class CategoryInfo {
    public String id;
    /**
     * A list, so its order and repeated values survive serialization.
     */
    public ArrayList<Integer> weekAccess = new ArrayList<Integer>();
    public int totalAccess;
    public Date lastAccessWeek;

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof CategoryInfo) {
            CategoryInfo categoryInfo = (CategoryInfo) obj;

            if (this.id.equals(categoryInfo.id) && EqualsUtil.equals(this.weekAccess, categoryInfo.weekAccess)
                    && this.totalAccess == categoryInfo.totalAccess
                    && this.lastAccessWeek.equals(categoryInfo.lastAccessWeek)) {
                return true;
            }
        }

        return false;
    }
}
