/*
 * Holds a list of AuthClient instances and a required default client, and picks one client for
 * each request. Each client passes through init() as it is added. find first reuses any client
 * already stored in EzSecurityContent. Otherwise it tries a match by name, then the default client
 * by token, then the listed clients by token, and finally falls back to the default. It stores
 * whichever client it picks back into EzSecurityContent.
 */
package org.velneria.ezsecurity.shiro.security.client;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.shiro.util.Assert;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;

public class ClientHolder {
    private List<AuthClient> authClients = new ArrayList<>();
    private AuthClient defaultAuthClient;

    public ClientHolder(AuthClient defaultAuthClient) {
        this(defaultAuthClient, null);
    }

    public ClientHolder(AuthClient defaultAuthClient, List<AuthClient> authClients) {
        Assert.notNull(defaultAuthClient, "defaultAuthClient can not be null");
        // Clients are added before the default is stored, and a null list adds nothing.
        this.addAuthClients(authClients);
        this.defaultAuthClient = defaultAuthClient;
    }

    /**
     * 添加认证器
     *
     * @param authClients 认证器列表
     */
    public void addAuthClients(List<AuthClient> authClients) {
        if (authClients != null) {
            for (AuthClient client : authClients) {
                if (client != null) {
                    client.init();
                    this.authClients.add(client);
                }
            }
        }
    }

    public void addAuthClient(AuthClient authClient) {
        if (authClient != null) {
            authClient.init();
            this.authClients.add(authClient);
        }
    }

    /**
     * The order of checks matters: a name match beats any token match, and the default client's
     * token check runs before the listed clients' token checks. For example, a request that
     * carries a token for the default client and also names a listed client resolves to the listed
     * client.
     */
    public AuthClient find(ServletRequest request) {
        AuthClient currentClient = EzSecurityContent.getCurrentClient();
        if (currentClient != null) {
            return currentClient;
        }
        AuthClient ret = null;
        for (AuthClient authClient : this.authClients) {
            if (authClient.isSupportByName(request)) {
                ret = authClient;
                break;
            }
        }
        if (ret == null) {
            if (this.defaultAuthClient.isSupportByToken(request)) {
                ret = this.defaultAuthClient;
            }
        }
        if (ret == null) {
            for (AuthClient authClient : this.authClients) {
                if (authClient.isSupportByToken(request)) {
                    ret = authClient;
                    break;
                }
            }
        }
        if (ret == null) {
            ret = this.defaultAuthClient;
        }
        // Because the pick is stored, later find calls that see it return it directly without
        // running the checks again.
        EzSecurityContent.setCurrentClient(ret);
        return ret;
    }

    public List<AuthClient> getAuthClients() {
        return this.authClients;
    }

    public AuthClient getDefaultAuthClient() {
        return defaultAuthClient;
    }

    /**
     * Replaces the list as given; clients set this way skip init, unlike those passed to
     * addAuthClient or addAuthClients.
     */
    public void setAuthClients(List<AuthClient> authClients) {
        this.authClients = authClients;
    }

    public void setDefaultAuthClient(AuthClient defaultAuthClient) {
        this.defaultAuthClient = defaultAuthClient;
    }
}
