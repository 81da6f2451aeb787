/*
 * Pairs a menu id with an action and keeps the pair as a container actor. registerAction stores
 * one pair, and createMenuBar collects every such actor into a JMenuBar. Menus appear in the order
 * their first action is met.
 */
package com.almworks.platform;

import com.almworks.api.container.RootContainer;
import com.almworks.util.ui.actions.ActionUtil;
import com.almworks.util.ui.actions.AnAction;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * An action for the main menu, kept in the container. Id "Help.About" puts it in menu "Help".
 */
public class RegisterActions {
  private final String myId;
  private final AnAction myAction;

  private RegisterActions(String id, AnAction action) {
    myId = id;
    myAction = action;
  }

  public static void registerAction(RootContainer container, String id, AnAction action) {
    container.registerActor(new RegisterActions(id, action));
  }

  static JMenuBar createMenuBar(RootContainer container) {
    JMenuBar bar = new JMenuBar();
    Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
    for (RegisterActions registered : container.getActors(RegisterActions.class)) {
      // The menu is the text before the first dot: Help.About and Help.Check share one Help menu,
      // and an id with no dot names its menu by itself.
      JMenu menu = menus.computeIfAbsent(registered.myId.split("\\.")[0], name -> bar.add(new JMenu(name)));
      // The item starts blank and bind connects it to the action.
      ActionUtil.bind(menu.add(new JMenuItem()), registered.myAction);
    }
    return bar;
  }
}
