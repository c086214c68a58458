/*
 * Hook that edits EzSecurityProperties in place before security beans are built.
 */
package org.velneria.ezsecurity.spring.boot.autoconfig;

public interface EzSecurityPropertiesCustomizer {

    void customize(EzSecurityProperties properties);

}
