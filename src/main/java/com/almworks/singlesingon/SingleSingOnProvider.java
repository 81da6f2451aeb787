/*
 * Supplies a list of SingleSingOnRealm objects through getRealms.
 */
package com.almworks.singlesingon;

import java.util.List;

public interface SingleSingOnProvider {
  List<SingleSingOnRealm> getRealms();
}
