/*
 * Builds the scrollable body of the license dialog from a list of problems. Problems are grouped
 * by source consumer, and consumers are listed in case-insensitive name order. Each consumer gets
 * a bold header followed by one panel per problem, holding its full description and a link for
 * each action. Each panel follows its problem's change events to show or hide itself, and a header
 * hides when all its panels are hidden; these listeners live until dispose detaches them. Action
 * links are wrapped so that performing one also closes the dialog window.
 */
package com.almworks.license.notification;

import com.almworks.api.gui.WindowController;
import com.almworks.util.Pair;
import com.almworks.util.collections.ChangeListener;
import com.almworks.util.collections.Containers;
import com.almworks.util.components.Link;
import com.almworks.util.components.ScrollablePanel;
import com.almworks.util.ui.DocumentFormAugmentor;
import com.almworks.util.ui.InlineLayout;
import com.almworks.util.ui.UIComponentWrapper;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.ActionUtil;
import com.almworks.util.ui.actions.AnAction;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;
import com.almworks.util.ui.actions.DataProvider;
import com.almworks.util.ui.actions.DefaultActionContext;
import com.almworks.util.ui.actions.UpdateContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.DetachComposite;

class LicenseNotificationForm implements UIComponentWrapper {
  /**
   * Vertical stack of headers and problem panels; every row is added through addComponent.
   */
  private final JPanel myContent = new JPanel(new InlineLayout(InlineLayout.VERTICAL, 3, true, 500, 800));
  private final JScrollPane myComponent = new JScrollPane(new ScrollablePanel(myContent));
  /**
   * Lifespan of every problem change listener added in addProblem; detached in dispose.
   */
  private final DetachComposite myLife = new DetachComposite();
  /**
   * True until the first row is added; keeps the top spacing off the first consumer header.
   */
  private boolean myFirst = true;

  LicenseNotificationForm() {
    myComponent.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    myComponent.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    myContent.setOpaque(true);
    myContent.setBackground(DocumentFormAugmentor.backgroundColor());
    myContent.setBorder(new EmptyBorder(2, 2, 2, 2));
  }

  public static UIComponentWrapper create(List<LicenseConsumer.Problem> problems) {
    LicenseNotificationForm form = new LicenseNotificationForm();

    Map<LicenseConsumer,List<LicenseConsumer.Problem>> byConsumer = collectByConsumer(problems);
    ArrayList<LicenseConsumer> consumers = Collections15.arrayList(byConsumer.keySet());
    Collections.sort(consumers, Containers.convertingComparator(LicenseConsumer.DISPLAY_NAME, String.CASE_INSENSITIVE_ORDER));
    for (LicenseConsumer consumer : consumers) {
      JComponent consumerHeader = form.startConsumer(consumer);
      // Pairs the header with its problems' panels so visibility updates can reach both.
      Pair<JComponent, ArrayList<JComponent>> consumerBlock = Pair.create(consumerHeader, Collections15.<JComponent>arrayList());
      List<LicenseConsumer.Problem> list = byConsumer.get(consumer);
      for (LicenseConsumer.Problem problem : list) {
        form.addProblem(problem, consumerBlock);
      }
      // Sets the header's initial visibility once all panels exist, for example hidden if every
      // problem was already dismissed.
      form.updateConsumerBlock(consumerBlock);
    }

    return form;
  }

  private void addProblem(final LicenseConsumer.Problem problem, final Pair<JComponent, ArrayList<JComponent>> consumerBlock) {
    final JPanel panel = createProblemPanel(problem);
    // Panels of hidden problems are still added, so a later change can reveal them in place.
    panel.setVisible(problem.isVisible());
    addComponent(panel);
    consumerBlock.getSecond().add(panel);
    // On change, refresh this panel and then its consumer's header; the listener lasts until
    // dispose.
    problem.getModifiable().addChangeListener(myLife, new ChangeListener() {
      public void onChange() {
        panel.setVisible(problem.isVisible());
        updateConsumerBlock(consumerBlock);
      }
    });
  }

  private void updateConsumerBlock(Pair<JComponent, ArrayList<JComponent>> consumerBlock) {
    // The header is visible if at least one of its problem panels is visible; a block with no
    // panels hides it.
    boolean anyVisible = false;
    for (JComponent component : consumerBlock.getSecond()) {
      if (component.isVisible()) {
        anyVisible = true;
        break;
      }
    }
    consumerBlock.getFirst().setVisible(anyVisible);
  }

  private JPanel createProblemPanel(LicenseConsumer.Problem problem) {
    JPanel panel = new JPanel(new BorderLayout(0, 2));
    panel.setOpaque(false);
    panel.setBorder(new EmptyBorder(3, 20, 0, 0));

    JTextArea description = new JTextArea();
    description.setEditable(false);
    description.setWrapStyleWord(true);
    description.setLineWrap(true);
    description.setMargin(new Insets(0, 0, 0, 0));
    description.setBorder(null);
    description.setOpaque(false);
    description.setText(problem.getDescription());

    List<AnAction> actions = problem.getActions();
    // The action row is added only when the problem offers actions; a null list counts as none.
    if (actions != null && !actions.isEmpty()) {
      JPanel actionPanel = new JPanel(InlineLayout.horizontal(15));
      actionPanel.setOpaque(false);
      panel.add(actionPanel, BorderLayout.SOUTH);
      for (AnAction action : actions) {
        Link link = new Link();
        // The wrapper makes each link close this window as part of performing the action.
        link.setAnAction(new ActionWrapper(action));
        actionPanel.add(link);
      }
    }

    panel.add(description, BorderLayout.CENTER);

    return panel;
  }

  private JComponent startConsumer(LicenseConsumer consumer) {
    JLabel label = new JLabel("<html><font style='bold'>" + consumer.getDisplayName());
    // Extra top spacing separates each later consumer from the block above it.
    if (!myFirst) label.setBorder(new EmptyBorder(5, 0, 0, 0));
    addComponent(label);
    return label;
  }

  private void addComponent(JComponent component) {
    myContent.add(component);
    myFirst = false;
  }

  /**
   * Groups problems by source consumer and keeps each consumer's problems in input order; the map
   * keys rely on the consumers' own equality.
   */
  private static Map<LicenseConsumer, List<LicenseConsumer.Problem>> collectByConsumer(Collection<? extends LicenseConsumer.Problem> problems) {
    HashMap<LicenseConsumer, List<LicenseConsumer.Problem>> result = Collections15.hashMap();
    for (LicenseConsumer.Problem problem : problems) {
      LicenseConsumer source = problem.getSource();
      List<LicenseConsumer.Problem> list = result.get(source);
      if (list == null) {
        list = Collections15.arrayList();
        result.put(source, list);
      }
      list.add(problem);
    }
    return result;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void dispose() {
    myLife.detach();
  }

  /**
   * Passes update through unchanged but changes perform so the dialog closes around the wrapped
   * action.
   */
  private static class ActionWrapper implements AnAction {
    private final AnAction myAction;

    private ActionWrapper(AnAction action) {
      myAction = action;
    }

    public void update(UpdateContext context) throws CantPerformException {
      myAction.update(context);
    }

    public void perform(ActionContext context) throws CantPerformException {
      // Walks up from the dialog window's parent to the first root pane that carries a data
      // provider; if one is found, the action runs in that pane's context instead of the dialog's.
      WindowController controller = context.getSourceObject(WindowController.ROLE);
      Container parent = controller.getWindow().getParent();
      boolean canClose = false;
      while (parent != null) {
        RootPaneContainer container = Util.castNullable(RootPaneContainer.class, parent);
        if (container != null) {
          JRootPane rootPane = container.getRootPane();
          DataProvider provider = DataProvider.DATA_PROVIDER.getClientValue(rootPane);
          if (provider != null) {
            context = new DefaultActionContext(rootPane);
            canClose = true;
            break;
          }
        }
        parent = parent.getParent();
      }
      // When such a context was found, the dialog closes before the action runs; if closing fails,
      // that failure is thrown and the action is skipped.
      if (canClose) {
        CantPerformExceptionExplained explained = controller.close();
        if (explained != null)
          throw explained;
      }
      CantPerformExceptionExplained explained = ActionUtil.performSafe(myAction, context);
      if (explained != null)
        throw explained;
      // Otherwise the action runs in the dialog's own context, and the dialog closes only after
      // the action succeeds.
      if (!canClose) {
        explained = controller.close();
        if (explained != null)
          throw explained;
      }
    }
  }
}
