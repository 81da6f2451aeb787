package com.almworks.api.application;

import com.almworks.util.model.ScalarModel;

/**
 * True once the start has shown the main window.
 */
public class ApplicationLoadStatus {
  private final ScalarModel<Boolean> myLoaded = new ScalarModel<Boolean>(false);

  public ScalarModel<Boolean> getApplicationLoadedModel() {
    return myLoaded;
  }
}
