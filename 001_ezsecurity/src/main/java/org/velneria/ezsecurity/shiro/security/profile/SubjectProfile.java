/*
 * Serializable subject description used as principal: id and authType build the realm's
 * authorization cache key, and attributes hold the rest.
 */
package org.velneria.ezsecurity.shiro.security.profile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 主体配置: 主体标识、认证类型和属性
 */
@Getter
@Setter
public class SubjectProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String authType;
    private Map<String, Object> attributes = new HashMap<>();

    public void setAttributes(Map<String, Object> attributes) {
        // Null becomes an empty map, so getAttribute always has a map to read.
        this.attributes = attributes == null ? new HashMap<>() : attributes;
    }

    public Object getAttribute(String key) {
        return this.attributes.get(key);
    }
}
