/*
 * Node type ids for the syntax tree. jjtNodeName is indexed by id, so the array order must match
 * the numbers, starting with CompilationNode at 0 and ending with AbsNode at 27.
 */
package com.meltavan.a6.finance.business.formula.cal;

public interface SPLParserTreeConstants {
	int JJTCASENODE 					= 26;
	int JJTIFNODE 						= 25;
	int JJTROUNDNODE 					= 24;
	int JJTAVGNODE 						= 23;
	int JJTMINNODE 						= 22;
	int JJTMAXNODE 						= 21;
	int JJTSUMNODE 						= 20;
	int JJTFALSENODE 					= 19;
	int JJTTRUENODE 					= 18;
	int JJTCONSTNODE 					= 17;
	int JJTNOTNODE 						= 16;
	int JJTNEGATIVENODE 				= 15;
	int JJTMODNODE 						= 14;
	int JJTDIVNODE 						= 13;
	int JJTMULNODE 						= 12;
	int JJTSUBTRACTNODE 				= 11;
	int JJTADDNODE 						= 10;
	int JJTGENODE 						= 9;
	int JJTLENODE 						= 8;
	int JJTGTNODE 						= 7;
	int JJTLTNODE 						= 6;
	int JJTNENODE 						= 5;
	int JJTEQNODE 						= 4;
	int JJTANDNODE 						= 3;

	int JJTORNODE 						= 2;

	/**
	 * In the JJTree convention, void marks productions that build no node of their own.
	 */
	int JJTVOID 						= 1;

	int JJTCOMPILATIONNODE 				= 0;
	/**
	 * This id is declared out of order, but its name is the last array entry, at index 27, so the
	 * lookup still matches.
	 */
	int JJTABSNODE 						= 27;
	String jjtNodeName[] = {

			"CompilationNode",

			"void",

			"OrNode",

			"AndNode",

			"EQNode",

			"NENode",

			"LTNode",

			"GTNode",

			"LENode",

			"GENode",

			"AddNode",

			"SubtractNode",

			"MulNode",

			"DivNode",

			"ModNode",

			"NegativeNode",

			"NotNode",

			"ConstNode",

			"TrueNode",

			"FalseNode",

			"SumNode",

			"MaxNode",

			"MinNode",

			"AvgNode",

			"RoundNode",

			"IfNode",

			"CaseNode", "AbsNode",

	};

}
