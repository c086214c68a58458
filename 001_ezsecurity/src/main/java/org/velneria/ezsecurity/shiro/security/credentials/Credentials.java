/*
 * Holds one or more named credential strings in a map, with the key "default" used by the
 * single-value constructor and by the overloads of add and get that take no key.
 */
package org.velneria.ezsecurity.shiro.security.credentials;

import java.util.HashMap;
import java.util.Map;

/**
 * 认证凭证
 */
public class Credentials {
    public static final String DEFAULT_KEY = "default";
    /**
     * 认证鉴证,默认将取key为default的值
     */
    private Map<String, String> credentialsValue;

    public Credentials(String key, String value) {
        this.credentialsValue = new HashMap<>();
        this.credentialsValue.put(key, value);
    }

    public Credentials(String value) {
        this.credentialsValue = new HashMap<>();
        this.credentialsValue.put(DEFAULT_KEY, value);
    }

    public Credentials(Map<String, String> credentialsValue) {
        // The given map is stored as is, so add writes into the caller's map.
        this.credentialsValue = credentialsValue;
    }

    public void add(String key, String value) {
        // An existing key is overwritten; get on a missing key returns null.
        this.credentialsValue.put(key, value);
    }

    public void add(String value) {
        this.credentialsValue.put(DEFAULT_KEY, value);
    }

    public String get(String key) {
        return this.credentialsValue.get(key);
    }

    public String get() {
        return this.credentialsValue.get(DEFAULT_KEY);
    }

    public Map<String, String> getCredentialsValue() {
        return this.credentialsValue;
    }

    public void setCredentialsValue(Map<String, String> credentialsValue) {
        this.credentialsValue = credentialsValue;
    }
}
