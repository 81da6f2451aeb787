/*
 * Makes a problem dismissible by saving its event value in configuration under the selector.
 * Visibility compares that saved value with this event.
 */
package com.almworks.license.notification;

import com.almworks.util.config.Configuration;

public class DateEventProblem extends LicenseConsumer.IgnorableProblem {
  private final Configuration myConfig;
  private final String mySelector;
  private final long myEvent;

  public DateEventProblem(LicenseConsumer.Problem data, Configuration config, String selector, long event) {
    super(data);
    myConfig = config;
    mySelector = selector;
    myEvent = event;
  }

  protected void doMarkIgnored() {
    myConfig.setSetting(mySelector, myEvent);
  }

  public boolean isVisible() {
    long ignored = myConfig.getLongSetting(mySelector, 0);
    // For example, with 100 stored, events 100 and 150 are hidden and 90 is shown; 0 or a missing
    // setting means never dismissed.
    return ignored <= 0 || ignored > myEvent;
  }
}
