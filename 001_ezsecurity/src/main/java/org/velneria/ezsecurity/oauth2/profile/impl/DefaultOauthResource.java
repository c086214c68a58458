/*
 * Base for provider profile resources. Through @JsonAnySetter, Jackson routes every JSON field
 * that has no matching property in the concrete class into a HashMap, so subclasses declare only
 * the fields they read and no other field is lost.
 */
package org.velneria.ezsecurity.oauth2.profile.impl;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

import org.velneria.ezsecurity.oauth2.profile.OauthResource;

/**
 * 用户资源; JSON fields that a subclass does not name are kept in attributes.
 */
public class DefaultOauthResource implements OauthResource {
    private static final long serialVersionUID = 1L;
    private Map<String, Object> attributes = new HashMap<>();

    @Override
    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    @JsonAnySetter
    public void setAttribute(String key, Object value) {
        this.attributes.put(key, value);
    }
}
