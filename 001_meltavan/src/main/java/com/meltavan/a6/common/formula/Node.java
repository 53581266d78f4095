package com.meltavan.a6.common.formula;

/**
 * A node of the tree that SPLParser builds (JJTree's node interface): the tree calls on the way
 * up, and interpret(), which evaluates the node onto the parser's value stack.
 */
public interface Node {

  /** Called after the node has been made the current node. */
  public void jjtOpen();

  /** Called after all the child nodes have been added. */
  public void jjtClose();

  public void jjtSetParent(Node n);

  /** Adds n to the list of children at index i. */
  public void jjtAddChild(Node n, int i);

  public Node jjtGetChild(int i);

  public int jjtGetNumChildren();

  /** Evaluates the node: its value ends on top of the parser's stack. */
  public void interpret() throws ParseException;
}
