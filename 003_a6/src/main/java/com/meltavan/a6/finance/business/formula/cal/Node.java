package com.meltavan.a6.finance.business.formula.cal;

/**
 * A node of the tree that SPLParser builds: JJTree's node interface (the calls made while the
 * tree is built) plus interpret(), which evaluates the node onto the parser's value stack. Kept by
 * hand because JJTree cannot add interpret() to the interface it generates.
 */
public interface Node {

	/** Called after the node has been made the current node. */
	public void jjtOpen();

	/** Called after all the child nodes have been added. */
	public void jjtClose();

	public void jjtSetParent(Node n);

	public Node jjtGetParent();

	/** Adds n to the list of children at index i. */
	public void jjtAddChild(Node n, int i);

	public Node jjtGetChild(int i);

	public int jjtGetNumChildren();

	public int getId();

	/** Evaluates the node: its value ends on top of the parser's stack. */
	public void interpret() throws ParseException;
}
