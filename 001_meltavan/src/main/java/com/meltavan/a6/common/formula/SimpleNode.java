package com.meltavan.a6.common.formula;

/**
 * The base of the AST*Node classes: parent, children and the parser whose value stack the nodes
 * interpret on. Each node class gives its own interpret().
 */
public abstract class SimpleNode extends MyNode implements Node {
  protected Node parent;
  protected Node[] children;
  protected int id;
  protected SPLParser parser;

  public SimpleNode(int i) {
    id = i;
  }

  public SimpleNode(SPLParser p, int i) {
    this(i);
    parser = p;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) {
    parent = n;
  }

  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    return (children == null) ? 0 : children.length;
  }
}
