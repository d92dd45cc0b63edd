/*
 * The library's central flow, run from the web.config that the tests read: a few records of this
 * example's own Context class go through ContextQueue and DataCollectionThread into per-minute
 * files, which are then printed with their lines. Run it from the project root (see README).
 */
import com.ixrilix.common.Pair;
import com.ixrilix.configuration.ConfigurationManager;
import com.ixrilix.dataprocess.Context;
import com.ixrilix.dataprocess.ContextQueue;
import com.ixrilix.dataprocess.DataCollectionThread;
import com.ixrilix.dataprocess.DataProcessor;
import com.ixrilix.utils.DatabaseUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DataCollectionExample {

    /**
     * A Context of this example only: each record carries the subdirectory it belongs to, one
     * timestamp and the text written for it.
     */
    static class Record implements Context {
        private final String directory;
        private final Date time;
        private final String line;

        Record(String directory, Date time, String line) {
            this.directory = directory;
            this.time = time;
            this.line = line;
        }

        public int getType() {
            // Every record here has type 0.
            return 0;
        }

        public String getDirectory() {
            return directory;
        }

        public Date getTime() {
            return time;
        }

        public String toLogString() {
            return line;
        }
    }

    public static void main(String[] args) throws IOException {
        // A relative path is tried against the working directory first and then looked up on the
        // class path.
        ConfigurationManager.initInstance("unittest/testdata/web.config");
        DatabaseUtil.initialize(0);

        String root = ConfigurationManager.getAppSetting("cookieDataDirectory");
        List<String> prefixes = new ArrayList<String>();
        for (Pair<String, String> pair : ConfigurationManager.getSettings("cookieDataSubDirectory")) {
            prefixes.add(pair.value);
        }
        // Files are appended to: start empty, so that only this run's records are printed.
        FileUtils.deleteDirectory(new File(root));
        DataProcessor processor = new DataProcessor();
        if (!processor.initialize(root, prefixes)) {
            throw new IllegalStateException("DataProcessor initialize failed");
        }

        DataCollectionThread collector = DataCollectionThread.getInstance();
        // Integer.parseInt throws NumberFormatException if either setting is absent, since
        // getAppSetting then gives null.
        if (!collector.initialize(Integer.parseInt(ConfigurationManager.getAppSetting("sleepTimeIfNoTaskForDataCollection")),
                Integer.parseInt(ConfigurationManager.getAppSetting("sleepTimeForDataCollectionTask")))) {
            throw new IllegalStateException("DataCollectionThread initialize failed");
        }
        collector.setDataProcessor(processor);
        collector.start();

        // All records share one timestamp, so they fall in the same minute.
        Date now = new Date();
        for (String prefix : prefixes) {
            for (int i = 1; i <= 2; i++) {
                // %n ends each line with the platform line separator; for prefix "a" the first
                // line is "a record 1".
                ContextQueue.getInstance().enqueue(new Record(prefix, now, String.format("%s record %d%n", prefix, i)));
            }
        }
        collector.waitForComplete(Integer.parseInt(ConfigurationManager.getAppSetting("timeoutForDataCollection")));
        collector.dispose();

        // Lists every file under root recursively, whatever its extension.
        for (File file : FileUtils.listFiles(new File(root), null, true)) {
            System.out.println(file.getPath());
            for (String line : FileUtils.readLines(file, StandardCharsets.UTF_8)) {
                System.out.println("    " + line);
            }
        }
        // ContextQueue's buffer-swapping thread never stops by itself.
        System.exit(0);
    }
}
