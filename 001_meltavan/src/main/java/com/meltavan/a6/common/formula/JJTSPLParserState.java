package com.meltavan.a6.common.formula;

import java.util.Stack;

/**
 * Node stack used while building the tree. mk marks where the current node's children start.
 */
class JJTSPLParserState {
  private Stack nodes;

  private Stack marks;

  private int sp; // number of nodes on stack

  private int mk; // current mark

  private boolean node_created;

  JJTSPLParserState() {
    nodes = new Stack();
    marks = new Stack();
    sp = 0;
    mk = 0;
  }

  /**
   * Determines whether the current node was actually closed and
   * pushed. This should only be called in the final user action of a
   * node scope.
   */
  boolean nodeCreated() {
    return node_created;
  }

  /** Call this to reinitialize the node stack. It is called
   * automatically by the parser's ReInit() method. */
  void reset() {
    nodes.removeAllElements();
    marks.removeAllElements();
    sp = 0;
    mk = 0;
  }

  /** Returns the root node of the AST. It only makes sense to call
   * this after a successful parse. */
  Node rootNode() {
    return (Node) nodes.elementAt(0);
  }

  /** Pushes a node on to the stack. */
  void pushNode(Node n) {
    // sp must track nodes.size(), because scope marks are compared against it.
    nodes.push(n);
    ++sp;
  }

  /** Returns the node on the top of the stack, and remove it from the
   * stack. */
  Node popNode() {
    // Popping below the current mark leaves that scope, so the enclosing mark is restored.
    if (--sp < mk) {
      mk = ((Integer) marks.pop()).intValue();
    }
    return (Node) nodes.pop();
  }

  /** Returns the node currently on the top of the stack. */
  Node peekNode() {
    return (Node) nodes.peek();
  }

  /** Returns the number of children on the stack in the current node
   * scope. */
  int nodeArity() {
    return sp - mk;
  }

  /**
   * Discards every node pushed since the scope opened and restores the enclosing mark.
   */
  void clearNodeScope(Node n) {
    while (sp > mk) {
      popNode();
    }
    mk = ((Integer) marks.pop()).intValue();
  }

  void openNodeScope(Node n) {
    // The previous mark is saved so close can restore it. The new scope begins at the current sp.
    marks.push(new Integer(mk));
    mk = sp;
    n.jjtOpen();
  }

  /** A definite node is constructed from a specified number of
   * children.  That number of nodes are popped from the stack and
   * made the children of the definite node.  Then the definite node
   * is pushed on to the stack. */
  void closeNodeScope(Node n, int num) {
    // Children are popped last-first and stored at index num. That keeps source order: the first
    // child pushed gets index 0.
    mk = ((Integer) marks.pop()).intValue();
    while (num-- > 0) {
      Node c = popNode();
      c.jjtSetParent(n);
      n.jjtAddChild(c, num);
    }
    n.jjtClose();
    pushNode(n);
    node_created = true;
  }

  /** A conditional node is constructed if its condition is true.  All
   * the nodes that have been pushed since the node was opened are
   * made children of the the conditional node, which is then pushed
   * on to the stack.  If the condition is false the node is not
   * constructed and they are left on the stack. */
  void closeNodeScope(Node n, boolean condition) {
    // When true, every node pushed since open becomes a child, in source order.
    if (condition) {
      int a = nodeArity();
      mk = ((Integer) marks.pop()).intValue();
      while (a-- > 0) {
        Node c = popNode();
        c.jjtSetParent(n);
        n.jjtAddChild(c, a);
      }
      n.jjtClose();
      pushNode(n);
      node_created = true;
    } else {
      mk = ((Integer) marks.pop()).intValue();
      node_created = false;
    }
  }
}
