/*
 * A plain record of one IP range, start to end inclusive, with its region ids and description.
 */
package com.ixrilix.common;

public class IPDetail {
    public long startIp;
    public long endIp;
    public int countryId;
    public int stateId;
    public int cityId;
    public int districtId;
    public int ipType;
    public String description;
}
