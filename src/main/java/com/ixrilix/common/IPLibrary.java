/*
 * Loads a tab-separated file of IP ranges into a shared array through setUp, and answers lookups
 * by binary search over that array. The file gives a count line that sizes the array, then
 * seven-field rows stored in file order, and the array is finally cut to the number of rows read.
 * A lookup builds a one-address probe range, and the comparator treats any overlap as equal, so
 * the search stops on the range that contains the address. Binary search needs the rows sorted by
 * address and not overlapping, and setUp must run before any lookup because lookups read the
 * instance it creates.
 */
package com.ixrilix.common;

import com.ixrilix.utils.IPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for read the IP detail informations
 */
public final class IPLibrary {

    private static Log log = LogFactory.getLog(IPLibrary.class);

    /**
     * Created by the first setUp call; later calls reuse it and replace its array.
     */
    private static IPLibrary instance = null;

    private IPDetail[] ipList = null;

    private IPLibrary() {

    }

    public static boolean setUp(String filePath) {
        if (instance == null) {
            instance = new IPLibrary();
        }

        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            FileInputStream fis = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(file);

                br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String lineTxt = null;
                String[] tokens = null;
                int lineNum = 0;
                while ((lineTxt = br.readLine()) != null) {
                    tokens = StringUtils.split(lineTxt, "\t");
                    // A single token is read as the count line; a non-numeric count makes parseInt
                    // throw, and the catch below reports that as a failed setup.
                    if (tokens.length == 1) {
                        String countStr = tokens[0];
                        int ipCap = Integer.parseInt(countStr);
                        if (ipCap <= 0) {
                            log.error("Setup the IPFactory failed. The first line must be the number of IP addrss");
                            return false;
                        }

                        instance.ipList = new IPDetail[ipCap];
                    } else if (tokens.length == 7) {
                        IPDetail detail = new IPDetail();

                        detail.startIp = Long.parseLong(tokens[0]);
                        detail.endIp = Long.parseLong(tokens[1]);
                        detail.stateId = Integer.parseInt(tokens[2]);
                        detail.cityId = Integer.parseInt(tokens[3]);
                        detail.districtId = Integer.parseInt(tokens[4]);
                        detail.ipType = Integer.parseInt(tokens[5]);
                        detail.description = tokens[6];

                        // More rows than the declared count overflow the array, and a row before
                        // any count line meets a null array; either exception is caught and setup
                        // returns false.
                        instance.ipList[lineNum++] = detail;
                    } else {
                        // Blank lines split into zero tokens and also reach this branch; the line
                        // is logged and skipped, and loading goes on.
                        log.error("Setup the IPFactory failed. The token length is 7");
                    }
                }
                // Trimmed to the lines read, so no empty slot reaches the comparator in a lookup.
                instance.ipList = Arrays.copyOf(instance.ipList, lineNum);
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                // Parse or read failures are logged and reported as a failed setup.
                return false;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ioEx) {
                    log.error("Close file stream and stream buffer failed");
                }
            }
        } else {
            log.error(String.format("Setup the IPFactory failed. The file path given not existed--[%s]", filePath));
            // An empty array makes later lookups return null instead of reaching a null list.
            instance.ipList = new IPDetail[0];
            return false;
        }

        return true;
    }

    public static IPDetail getIPDetail(String ipStr) {
        long ip = IPUtil.convertIPToLong(ipStr);
        return getIPDetail(ip);
    }

    public static IPDetail getIPDetail(long ip) {
        IPDetail detail = null;
        // Zero and negative addresses return null, as do all lookups when no count line was ever
        // read and the array is still null.
        if (ip > 0 && instance.ipList != null) {
            detail = new IPDetail();
            detail.startIp = ip;
            detail.endIp = ip;

            // Example with ranges [10,20] and [30,40]: probe 35 against [30,40] overlaps, compares
            // as 0 and is found; probe 25 is above 20 and below 30, so the search ends negative
            // and null is returned.
            int index = Arrays.binarySearch(instance.ipList, detail, instance.getComparator());
            if (index < 0) {
                return null;
            } else {
                return instance.ipList[index];
            }
        }

        return null;
    }

    /**
     * Orders IP ranges; overlapping ranges compare as equal.
     */
    private final Comparator<IPDetail> getComparator() {
        return new Comparator<IPDetail>() {
            @Override
            public int compare(IPDetail o1, IPDetail o2) {
                if (o2.startIp > o1.endIp) {
                    return -1;
                }

                if ((o1.startIp <= o2.startIp && o1.endIp >= o2.startIp)
                        || ((o2.startIp <= o1.startIp) && o2.endIp >= o1.startIp)) {
                    return 0;
                }

                if (o1.startIp > o2.endIp) {
                    return 1;
                }

                return 0;
            }
        };
    }

}
