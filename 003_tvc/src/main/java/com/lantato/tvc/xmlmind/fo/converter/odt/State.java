package com.lantato.tvc.xmlmind.fo.converter.odt;

import com.lantato.tvc.xmlmind.fo.objects.Fo;

import java.util.Vector;

/**
 * The current state of the parser.
 */
public final class State implements Cloneable
{
  public static final int CONTEXT_FLOW = 1;
  public static final int CONTEXT_LIST_ITEM_LABEL = 2;
  public static final int CONTEXT_LIST_ITEM_BODY = 3;
  public static final int CONTEXT_TABLE = 4;
  public static final int CONTEXT_CAPTION = 5;
  public static final int CONTEXT_FOOTNOTE_LABEL = 6;
  public static final int CONTEXT_FOOTNOTE_BODY = 7;
  public static final int CONTEXT_STATIC_CONTENT = 8;

  /**
   * The FO being currently processed.
   */
  public int fo;

  /**
   * Content model of parent(s). One of the CONTEXT_* constants.
   */
  public int context;

  /**
   * Nesting level of lists; 0 when not inside a list.
   */
  public int listLevel;

  public double referenceWidth;
  public boolean skipContent;
  public Table table;
  public TableAndCaption tableAndCaption;
  public List list;
  public ListItem listItem;
  public Footnote footnote;
  public Link link;
  public Paragraph paragraph;
  public Vector bookmarks;
  public TextStyle textStyle;

  private Vector stack = new Vector();

  public State(int fo)
  {
    this.fo = fo;
  }

  /**
   * Pushes this state and returns the state for the given FO.
   */
  public State update(int newFo) throws CloneNotSupportedException
  {
    // The current state goes on the stack before cloning, and restore() pops it back. The clone
    // shares this same stack Vector, so every derived state pushes onto and pops from one stack.
    stack.addElement(this);
    State state = (State) this.clone();

    // Some of the FO processing elements must be skipped.
    switch (newFo) {
    // These FO codes always suppress their content, whatever the context.
    case 9:
    case 15:
    case 23:
    case 27:
    case 54:
      state.skipContent = true;
      break;

    case 19:
      // The level is raised even when the list is skipped, so it follows the FO nesting and not
      // the output.
      ++state.listLevel;
      switch(state.context) {
      case CONTEXT_LIST_ITEM_LABEL:
        // Not allowed inside a list item label.
        state.skipContent = true;
        break;
      }
      break;

    case 45:
    case 46:
      switch (state.context) {
      case CONTEXT_LIST_ITEM_LABEL:
      case CONTEXT_CAPTION:
      case CONTEXT_FOOTNOTE_BODY:
        // Don't allow those elements here.
        state.skipContent = true;
        break;
      }
      break;

    case 49:
      // Code 49 starts list nesting over at zero for everything below it.
      state.listLevel = 0;
      break;
    }

    // Only a block that is not already skipped is checked against its enclosing FOs.
    if (!state.skipContent && Fo.isBlock(newFo)) {
      // A block nested in an inline, with no block in between, is skipped.
      for (int i = stack.size() - 1; i >= 0; --i) {
        State s = (State) stack.elementAt(i);

        // The walk stops at the nearest block or at code 12, which ends the search without
        // skipping. Codes that are neither block nor inline are passed over.
        if (Fo.isBlock(s.fo) || s.fo == 12) {
          break;
        }
        if (Fo.isInline(s.fo)) {
          state.skipContent = true;
          break;
        }
      }
    }

    // The context is set after the skip checks above, so those checks see the parent's context and
    // not the new one.
    switch (newFo) {
    case 10:
      state.context = CONTEXT_FLOW;
      break;

    case 11:
      state.context = CONTEXT_FOOTNOTE_LABEL;
      break;

    case 12:
      state.context = CONTEXT_FOOTNOTE_BODY;
      break;

    case 21:
      state.context = CONTEXT_LIST_ITEM_BODY;
      break;

    case 22:
      state.context = CONTEXT_LIST_ITEM_LABEL;
      break;

    case 44:
      state.context = CONTEXT_STATIC_CONTENT;
      break;

    case 45:
      state.context = CONTEXT_TABLE;
      break;

    case 48:
      state.context = CONTEXT_CAPTION;
      break;
    }

    // Update the current state
    state.fo = newFo;
    // The text style is not inherited; each new FO starts with none.
    state.textStyle = null;

    return state;
  }

  public State restore()
  {
    // An empty stack returns this state unchanged, so extra restore() calls do nothing.
    int n = stack.size();
    State state;
    if (n > 0) {
      state = (State) stack.lastElement();
      stack.removeElementAt(n - 1);
    } else {
      state = this;
    }
    return state;
  }

  /**
   * Determines and returns the parent CONTEXT different from the current
   * CONTEXT.
   */
  public int parentContext()
  {
    // If every stacked state shares the current context, that context is returned.
    int context = this.context;
    for (int i = stack.size() - 1; i >= 0; --i) {
      State state = (State) stack.elementAt(i);
      if (state.context != context) {
        context = state.context;
        break;
      }
    }
    return context;
  }
}
