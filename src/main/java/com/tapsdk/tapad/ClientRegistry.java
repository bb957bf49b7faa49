/*
 * Keeps one process-wide map from a name to an ApiClient, shared through getInstance. A client
 * registered later under the same name replaces the earlier one, and getClient returns null for a
 * name never registered.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.network.ApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The ApiClients the services ask for by name. */
public class ClientRegistry {
    private static final ClientRegistry INSTANCE = new ClientRegistry();

    /**
     * ConcurrentHashMap lets threads register and look up at once, but a null name or client
     * throws.
     */
    private final Map<String, ApiClient> clients = new ConcurrentHashMap<>();

    private ClientRegistry() {
    }

    public static ClientRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String name, ApiClient client) {
        clients.put(name, client);
    }

    public ApiClient getClient(String name) {
        return clients.get(name);
    }
}
