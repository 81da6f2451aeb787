/*
 * Builds functions that create SimpleProblem instances for a consumer, with texts from the
 * localized "short" and "full" entries under a given id. Also checks whether a consumer currently
 * reports a problem at or above a given severity.
 */
package com.almworks.license.notification;

import com.almworks.util.commons.Factory;
import com.almworks.util.commons.Function;
import com.almworks.util.commons.Function2;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.ui.actions.AnAction;

import java.util.ArrayList;

import org.almworks.util.Collections15;

public class ProblemUtil {
  public static Function<LicenseConsumer, LicenseConsumer.Problem> problem(LocalizedAccessor i18n, String id, final int severity, final AnAction... actions) {
    LocalizedAccessor sub = i18n.sub(id);
    // The text factories are looked up once and shared by every problem the returned function
    // creates.
    final Factory<String> shortFactory = sub.getFactory("short");
    final Factory<String> fullFactory = sub.getFactory("full");
    return new Function<LicenseConsumer, LicenseConsumer.Problem>() {
      public LicenseConsumer.Problem invoke(LicenseConsumer consumer) {
        return new LicenseConsumer.SimpleProblem(consumer, shortFactory, fullFactory, severity, actions);
      }
    };
  }

  public static Function2<LicenseConsumer, Integer, LicenseConsumer.Problem> intArgProblem(LocalizedAccessor i18n, String id, final int severity, final AnAction... actions) {
    LocalizedAccessor sub = i18n.sub(id);
    final Factory<String> shortFactory = sub.getFactory("short");
    final LocalizedAccessor.MessageInt full = sub.messageInt("full");
    return new Function2<LicenseConsumer, Integer, LicenseConsumer.Problem>() {
      // The integer is captured per problem and formatted into the full message each time it is
      // read; the short text takes no argument.
      public LicenseConsumer.Problem invoke(final LicenseConsumer consumer, final Integer integer) {
        Factory<String> fullFactory = new Factory<String>() {
          public String create() {
            return full.formatMessage(integer);
          }
        };
        return new LicenseConsumer.SimpleProblem(consumer, shortFactory, fullFactory, severity, actions);
      }
    };
  }

  /**
   * A null consumer gives false. Hidden problems count too, since visibility is not checked; for
   * example, minSeverity 30 matches MAINTENANCE_EXPIRED, EXPIRED and NO_LICENSE but not
   * NEARLY_EXPIRED.
   */
  public static boolean hasProblem(LicenseConsumer consumer, int minSeverity) {
    if (consumer == null)
      return false;
    ArrayList<LicenseConsumer.Problem> problems = Collections15.arrayList();
    consumer.getProblems(problems);
    for (LicenseConsumer.Problem problem : problems) {
      if (problem.getSeverity() >= minSeverity)
        return true;
    }
    return false;
  }
}
