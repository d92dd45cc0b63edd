/*
 * Checks the configuration layer: ConfigurationManager initialized once for the class from a
 * web.config under the working directory, single-key lookups, grouped settings, path resolution,
 * properties loading and unloading, and lookups from several threads at once. The state set by
 * initInstance is static and shared by every test in the class.
 */
package com.ixrilix.test;

import com.ixrilix.common.Pair;
import com.ixrilix.configuration.ConfigurationException;
import com.ixrilix.configuration.ConfigurationManager;
import com.ixrilix.configuration.PropertiesConfiguration;
import com.ixrilix.configuration.XmlConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class ConfigurationManagerTest {
    
    /**
     * Runs once before all tests; the path is built from the user.dir property, so the tests must
     * run from the directory that holds unittest/testdata.
     */
    @BeforeClass
    public static void setUp() {
        ConfigurationManager.initInstance(System.getProperty("user.dir") + "/unittest/testdata/web.config");
    }
    
    @Test
    public void testCookieMappingDataConfigShouldExist() {
        Assert.assertTrue(
            "CookieMappingData configuration should exist in web.config",
            ConfigurationManager.getAppSetting("cookieDataDirectory") != null);
    }
    
    @Test
    public void testFetchEmptyNode() {
        // An empty key must throw IllegalArgumentException; the exception is caught and kept so
        // the assertion can check that it was thrown.
        IllegalArgumentException ex = null;
        try {
            ConfigurationManager.getAppSetting("");
        } catch(IllegalArgumentException e) {
            ex = e;
        }
        
        Assert.assertNotNull(ex);
    }
    
    @Test
    public void testFetchNullNode() {
        IllegalArgumentException ex = null;
        try {
            ConfigurationManager.getAppSetting(null);
        } catch(IllegalArgumentException e) {
            ex = e;
        }
        
        Assert.assertNotNull(ex);
    }
    
    @Test
    public void testFindRealPathForLocalPath() {
        XmlConfiguration acfg = new XmlConfiguration();
        // An absolute local path is expected back unchanged.
        Assert.assertEquals("D:\\abc\\web.config", acfg.findRealPath("D:\\abc\\web.config"));
    }
    
    
    @Test
    public void testGetSettings() {
        Pair<String,String>[] pairs = ConfigurationManager.getSettings("cookieDataSubDirectory"); 
        
        // The expected arrays follow the order of the entries in the configuration file; pairs are
        // compared by position, so the order getSettings returns matters.
        String[] expectedKeys = new String[] { "TANX", "GOOGLE", "TENCENT", "ALLYES" };
        String[] expectedValues = new String[] { "TanxCookieMapping", "GoogleCookieMapping", "TencentCookieMapping", "AllyesCookieMapping" };
        Assert.assertNotNull(pairs);
        for(int i = 0 ; i < pairs.length;++i) {
            Assert.assertEquals(expectedKeys[i], pairs[i].name);
            Assert.assertEquals(expectedValues[i], pairs[i].value);
        }
    }
    
    @Test
    public void testPropertiesConfiguration() throws IOException {
        PropertiesConfiguration cfg = new PropertiesConfiguration();
        Assert.assertTrue(cfg.load(new ByteArrayInputStream("a=1\n".getBytes(StandardCharsets.UTF_8))));
        Assert.assertEquals("1", cfg.getNode("a").getValue());
        Assert.assertNull(cfg.getNode("b"));

        File file = new File("testdata/settings.properties");
        FileUtils.writeStringToFile(file, "b=2\n", StandardCharsets.UTF_8);
        // Loading the file replaces the earlier content, so key a from the stream load is gone; a
        // missing file makes load return false.
        Assert.assertTrue(cfg.load(file.getPath()));
        Assert.assertEquals("2", cfg.getNode("b").getValue());
        Assert.assertNull("a reload keeps no earlier key", cfg.getNode("a"));
        Assert.assertFalse(cfg.load("testdata/missing.properties"));

        // After unload, any getNode throws ConfigurationException; the empty catch is the passing
        // path.
        cfg.unload();
        try {
            cfg.getNode("b");
            Assert.fail("getNode after unload");
        } catch (ConfigurationException e) {
        }
    }

    @Test
    public void testThreadSafe() {
        // Two of the four threads get the same key, so concurrent lookups of one key are covered
        // as well as different keys; Task.errors is read at the end.
        Thread[] threads = new Thread[4];
        threads[0] = new Thread(new Task("cookieDataDirectory"));
        threads[1] = new Thread(new Task("cookieDataDirectory"));
        threads[2] = new Thread(new Task("timeoutForDataCollection"));
        threads[3] = new Thread(new Task("sleepTimeForDataCollectionTask"));
        for(Thread thread : threads) {
            thread.start();
        }
        
        // The threads run for 60 seconds, are interrupted, and are then polled every 200 ms until
        // none is alive before the error count is checked.
        try {Thread.sleep(60000);}catch(InterruptedException e) {}
        // stop all threads
        for(Thread thread : threads) {
            thread.interrupt();
        }
        
        boolean wait = true;
        while (wait) {
            wait = false;
            try {Thread.sleep(200);}catch(InterruptedException e) {}
            for(Thread thread : threads) {
                if (thread.isAlive()) {
                    wait = true;
                    break;
                }
            }
        }
        
        // there should be no error
        Assert.assertEquals(0L, Task.errors);
    }
}
