/*
 * Wraps an optional licence holder and turns it into dialog text; every null holder gets the
 * shared NO_LICENSE instance. The fromBytes flag only adds a closing note to the text.
 */
package com.almworks.license.core.key;

import com.almworks.api.license.LicenseType;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseException;
import com.almworks.license.data.LicenseParameter;

import org.jetbrains.annotations.Nullable;

/**
 * The text shown for a licence in the licence dialog.
 */
class LicenseDetails {
  static final LicenseDetails NO_LICENSE = new LicenseDetails(null);
  @Nullable
  private final AppLicenseHolder myHolder;
  private boolean myFromBytes;

  private LicenseDetails(@Nullable AppLicenseHolder holder) {
    myHolder = holder;
  }

  static LicenseDetails create(@Nullable AppLicenseHolder holder) {
    return holder == null ? NO_LICENSE : new LicenseDetails(holder);
  }

  void setFromBytes(boolean fromBytes) {
    myFromBytes = fromBytes;
  }

  /** One "Name: value" line per non-empty parameter, or why there is no valid licence. */
  String getInfo() {
    if (myHolder == null)
      return "No license.";
    StringBuilder b = new StringBuilder();
    try {
      // A holder whose type is NO_LICENSE reads the same as no holder at all, and gets no
      // pasted-key note.
      if (myHolder.get(LicenseParameter.LICENSE_TYPE) == LicenseType.NO_LICENSE)
        return "No license.";
      for (LicenseParameter<?> parameter : LicenseParameter.getAllParameters()) {
        String value = myHolder.getString(parameter);
        // Blank values are dropped and lines are joined by single newlines, e.g. two set
        // parameters give A: x, a newline, then B: y.
        if (value != null && !value.trim().isEmpty())
          b.append(b.length() > 0 ? "\n" : "").append(parameter.getName()).append(": ").append(value.trim());
      }
    } catch (LicenseException e) {
      // A failure drops any lines gathered so far and leaves only its message.
      b.setLength(0);
      b.append(e.getMessage());
    }
    // The note comes after a blank line, even after an error message.
    if (myFromBytes)
      b.append("\n\n(License key pasted as text.)");
    return b.toString();
  }
}
