/*
 * Stand-in for the client of the Starfish key-value store, which no registry serves (see README).
 * It opens no socket: it keeps the entries in memory for the whole JVM, one store for each
 * server, port, database and table of the connection string, so that every client of the same
 * table sees the same entries. An entry set with an expiration is gone after that many seconds.
 */
package IxriLix.Data.Starfish.Client;

import IxriLix.Data.Starfish.Core.OperationStatus;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class StarfishClient {
    private static final Map<String, Map<ByteBuffer, Entry>> stores = new HashMap<String, Map<ByteBuffer, Entry>>();

    private final String connectionString;
    private Map<ByteBuffer, Entry> store;

    public StarfishClient(String connectionString) {
        this.connectionString = connectionString;
    }

    /**
     * Connection string: "server=..;port=..;database=..;table=..;..." (other keys are ignored).
     */
    public void open() {
        Map<String, String> settings = new HashMap<String, String>();
        for (String part : connectionString.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                settings.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
            }
        }
        String server = settings.get("server");
        if (server == null || server.isEmpty()) {
            throw new IllegalArgumentException("The connection string names no server: " + connectionString);
        }
        String name = String.format("%s:%s/%s/%s", server, settings.get("port"), settings.get("database"), settings.get("table"));
        synchronized (stores) {
            store = stores.computeIfAbsent(name, k -> new HashMap<ByteBuffer, Entry>());
        }
    }

    public void close() {
        store = null;
    }

    public boolean isHealthy() {
        return store != null;
    }

    public GetOperationInfo get(byte[] key) {
        Map<ByteBuffer, Entry> map = openStore();
        GetOperationInfo result = new GetOperationInfo();
        synchronized (map) {
            Entry entry = live(map, ByteBuffer.wrap(key));
            result.status = (entry == null) ? OperationStatus.KEY_NOT_FOUND : OperationStatus.SUCCESS;
            result.value = (entry == null) ? null : entry.value.clone();
        }
        return result;
    }

    public OperationStatus set(byte[] key, byte[] value) {
        return set(key, value, 0);
    }

    public OperationStatus set(byte[] key, byte[] value, int expirationSeconds) {
        Map<ByteBuffer, Entry> map = openStore();
        long expiresAt = (expirationSeconds > 0) ? System.currentTimeMillis() + expirationSeconds * 1000L : Long.MAX_VALUE;
        synchronized (map) {
            map.put(ByteBuffer.wrap(key.clone()), new Entry(value.clone(), expiresAt));
        }
        return OperationStatus.SUCCESS;
    }

    public OperationStatus delete(byte[] key) {
        Map<ByteBuffer, Entry> map = openStore();
        synchronized (map) {
            Entry entry = live(map, ByteBuffer.wrap(key));
            map.remove(ByteBuffer.wrap(key));
            return (entry == null) ? OperationStatus.KEY_NOT_FOUND : OperationStatus.SUCCESS;
        }
    }

    private Map<ByteBuffer, Entry> openStore() {
        Map<ByteBuffer, Entry> map = store;
        if (map == null) {
            throw new IllegalStateException("StarfishClient is not open: " + connectionString);
        }
        return map;
    }

    private static Entry live(Map<ByteBuffer, Entry> map, ByteBuffer key) {
        Entry entry = map.get(key);
        if (entry != null && entry.expiresAt <= System.currentTimeMillis()) {
            map.remove(key);
            return null;
        }
        return entry;
    }

    private static class Entry {
        final byte[] value;
        final long expiresAt;

        Entry(byte[] value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
