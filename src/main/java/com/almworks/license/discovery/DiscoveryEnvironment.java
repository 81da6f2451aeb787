/*
 * Supplies the host facts a discovery round needs: the IPv4 addresses, the application start time
 * and the user name. DEFAULT reads them from the running system, and the package-private service
 * constructor accepts any other implementation.
 */
package com.almworks.license.discovery;

import com.almworks.api.install.Setup;
import com.almworks.util.Env;
import com.almworks.util.net.NetworkUtils;

import java.net.InetAddress;
import java.util.Collection;

interface DiscoveryEnvironment {
  public static final DiscoveryEnvironment DEFAULT = new DiscoveryEnvironment() {
    @Override
    public Collection<InetAddress> getInetIP4Addresses() {
      return NetworkUtils.getInetIP4Addresses();
    }

    @Override
    public long getApplicationStartupTime() {
      return Setup.getApplicationStartTime();
    }

    @Override
    public String getUserName() {
      return Env.getString("user.name");
    }
  };

  public Collection<InetAddress> getInetIP4Addresses();

  public long getApplicationStartupTime();
  
  public String getUserName();
}
