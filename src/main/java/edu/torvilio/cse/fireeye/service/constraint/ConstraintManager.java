package edu.torvilio.cse.fireeye.service.constraint;

import java.util.ArrayList;
import java.util.Arrays;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.service.engine.Tuple;

/**
 * Checks tests against the SUT's constraints with a small solver. A constraint is a boolean
 * expression over parameter names and value literals (unquoted, or "quoted"): comparisons
 * {@code = != < <= > >=}, joined with {@code && || !} and parentheses. A test (value indexes in
 * the column order of the parameters, -1 = unset) is valid when its unset values can be chosen so
 * that every constraint holds; a backtracking search over the constrained parameters decides it.
 */
public class ConstraintManager implements ConstraintManagerInterface {
	private static final int FALSE = 0, TRUE = 1, UNKNOWN = 2;
	private static final java.util.List<String> OPERATORS = Arrays.asList("=", "!=", "<", "<=", ">", ">=", "&&", "||", "!", "(", ")");

	private SUT sut;
	private ArrayList<Parameter> params = new ArrayList<Parameter>();
	private ArrayList<Constraint> constraints = new ArrayList<Constraint>();
	private ArrayList<Node> exprs = new ArrayList<Node>();
	/** For each column, the indexes of the expressions that use it. */
	private ArrayList<ArrayList<Integer>> exprsOfCol = new ArrayList<ArrayList<Integer>>();

	public ConstraintManager(SUT sut) {
		this.sut = sut;
	}

	/** Builds the variables from the SUT's parameters. */
	public boolean init() {
		return init(sut.getParams());
	}

	/** Takes the parameters as the columns of the tests; constraints already added are kept. */
	public boolean init(ArrayList<Parameter> params) {
		this.params = params;
		exprs.clear();
		exprsOfCol.clear();
		for (int i = 0; i < params.size(); i++) {
			exprsOfCol.add(new ArrayList<Integer>());
		}
		for (Constraint c : constraints) {
			compile(c);
		}
		return true;
	}

	/**
	 * @throws IllegalArgumentException if the text does not parse or names an unknown parameter
	 */
	public void addConstraint(Constraint constraint) {
		if (exprsOfCol.isEmpty() && !sut.getParams().isEmpty()) {
			init();
		}
		compile(constraint);
		constraints.add(constraint);
	}

	public ArrayList<Constraint> getConstraints() {
		return constraints;
	}

	private void compile(Constraint constraint) {
		Node node = new Parser(constraint.getText()).parse();
		ArrayList<Integer> cols = new ArrayList<Integer>();
		node.collectColumns(cols);
		int index = exprs.size();
		exprs.add(node);
		for (int col : cols) {
			if (!exprsOfCol.get(col).contains(index)) {
				exprsOfCol.get(col).add(index);
			}
		}
	}

	public boolean isValid(int[] test) {
		int[] values = test.clone();
		ArrayList<Integer> vars = new ArrayList<Integer>();
		for (Node e : exprs) {
			int r = e.eval(values);
			if (r == FALSE) {
				return false;
			}
			if (r == UNKNOWN) {
				e.collectColumns(vars);
			}
		}
		ArrayList<Integer> unset = new ArrayList<Integer>();
		for (int col : vars) {
			if (values[col] == -1 && !unset.contains(col)) {
				unset.add(col);
			}
		}
		return search(values, unset, 0);
	}

	private boolean search(int[] values, ArrayList<Integer> vars, int pos) {
		if (pos == vars.size()) {
			return true;
		}
		int col = vars.get(pos);
		for (int v = 0; v < params.get(col).getDomainSize(); v++) {
			values[col] = v;
			boolean ok = true;
			for (int e : exprsOfCol.get(col)) {
				if (exprs.get(e).eval(values) == FALSE) {
					ok = false;
					break;
				}
			}
			if (ok && search(values, vars, pos + 1)) {
				values[col] = -1;
				return true;
			}
		}
		values[col] = -1;
		return false;
	}

	/** The solver is not incremental: the whole test is checked. */
	public boolean isValid(int[] test, int param) {
		return isValid(test);
	}

	public boolean isValid(int[] test, ArrayList<Integer> changedCols) {
		return isValid(test);
	}

	public boolean isValid(Tuple tuple) {
		int[] test = new int[params.size()];
		Arrays.fill(test, -1);
		for (int i = 0; i < tuple.size(); i++) {
			test[params.indexOf(tuple.getParam(i))] = tuple.getValue(i);
		}
		return isValid(test);
	}

	/** Whether some complete test satisfies all constraints. */
	public boolean isSolvable() {
		int[] test = new int[params.size()];
		Arrays.fill(test, -1);
		return isValid(test);
	}

	public void debug() {
		for (Constraint c : constraints) {
			System.out.println(c.getText());
		}
	}

	/** A node of a parsed constraint, evaluated in three-valued logic over a partial test. */
	private interface Node {
		int eval(int[] values);

		void collectColumns(ArrayList<Integer> cols);
	}

	/** A parameter (column) or a literal. */
	private static class Operand {
		int col = -1;
		String literal;
		boolean unknown;
	}

	private class Compare implements Node {
		Operand left, right;
		String op;

		public int eval(int[] values) {
			String a = text(left, values), b = text(right, values);
			if (a == null || b == null) {
				return UNKNOWN;
			}
			Double x = number(a), y = number(b);
			int cmp = (x != null && y != null) ? Double.compare(x, y) : a.compareTo(b);
			boolean r;
			switch (op) {
			case "=": r = cmp == 0; break;
			case "!=": r = cmp != 0; break;
			case "<": r = cmp < 0; break;
			case "<=": r = cmp <= 0; break;
			case ">": r = cmp > 0; break;
			default: r = cmp >= 0;
			}
			return r ? TRUE : FALSE;
		}

		private Double number(String s) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		private String text(Operand o, int[] values) {
			if (o.col < 0) {
				return o.literal;
			}
			int v = values[o.col];
			return v == -1 ? null : params.get(o.col).getValue(v);
		}

		public void collectColumns(ArrayList<Integer> cols) {
			for (Operand o : new Operand[] { left, right }) {
				if (o.col >= 0 && !cols.contains(o.col)) {
					cols.add(o.col);
				}
			}
		}
	}

	private static class Logic implements Node {
		String op; // "&&", "||" or "!"
		Node left, right;

		public int eval(int[] values) {
			int a = left.eval(values);
			if (op.equals("!")) {
				return a == UNKNOWN ? UNKNOWN : 1 - a;
			}
			int stop = op.equals("&&") ? FALSE : TRUE;
			if (a == stop) {
				return stop;
			}
			int b = right.eval(values);
			if (b == stop) {
				return stop;
			}
			return (a == UNKNOWN || b == UNKNOWN) ? UNKNOWN : 1 - stop;
		}

		public void collectColumns(ArrayList<Integer> cols) {
			left.collectColumns(cols);
			if (right != null) {
				right.collectColumns(cols);
			}
		}
	}

	/** Recursive descent: or := and ('||' and)*, and := unary ('&&' unary)*, unary := '!' unary | '(' or ')' | operand op operand. */
	private class Parser {
		private String text;
		private ArrayList<String> tokens = new ArrayList<String>();
		private int pos;

		Parser(String text) {
			this.text = text;
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '"') {
					int end = text.indexOf('"', i + 1);
					if (end < 0) {
						throw error("unclosed quote");
					}
					tokens.add(text.substring(i, end + 1));
					i = end + 1;
				} else if (text.startsWith("&&", i) || text.startsWith("||", i) || text.startsWith("!=", i)
						|| text.startsWith("<=", i) || text.startsWith(">=", i)) {
					tokens.add(text.substring(i, i + 2));
					i += 2;
				} else if ("()!=<>".indexOf(c) >= 0) {
					tokens.add(String.valueOf(c));
					i++;
				} else {
					int start = i;
					while (i < text.length() && !Character.isWhitespace(text.charAt(i))
							&& "()!=<>&|\"".indexOf(text.charAt(i)) < 0) {
						i++;
					}
					if (i == start) {
						throw error("unexpected '" + c + "'");
					}
					tokens.add(text.substring(start, i));
				}
			}
		}

		private IllegalArgumentException error(String why) {
			return new IllegalArgumentException("Constraint \"" + text + "\": " + why);
		}

		private String peek() {
			return pos < tokens.size() ? tokens.get(pos) : null;
		}

		private String next() {
			if (pos >= tokens.size()) {
				throw error("unexpected end");
			}
			return tokens.get(pos++);
		}

		Node parse() {
			Node node = parseBinary("||");
			if (peek() != null) {
				throw error("unexpected '" + peek() + "'");
			}
			return node;
		}

		private Node parseBinary(String op) {
			Node node = op.equals("||") ? parseBinary("&&") : parseUnary();
			while (op.equals(peek())) {
				pos++;
				Logic l = new Logic();
				l.op = op;
				l.left = node;
				l.right = op.equals("||") ? parseBinary("&&") : parseUnary();
				node = l;
			}
			return node;
		}

		private Node parseUnary() {
			String t = peek();
			if ("!".equals(t)) {
				pos++;
				Logic l = new Logic();
				l.op = "!";
				l.left = parseUnary();
				return l;
			}
			if ("(".equals(t)) {
				pos++;
				Node node = parseBinary("||");
				if (!")".equals(next())) {
					throw error("')' expected");
				}
				return node;
			}
			Compare c = new Compare();
			c.left = operand();
			c.op = next();
			if (!OPERATORS.subList(0, 6).contains(c.op)) {
				throw error("comparison expected instead of '" + c.op + "'");
			}
			c.right = operand();
			// a name that is no parameter is taken as a value, but a comparison needs a parameter
			if (c.left.col < 0 && c.right.col < 0) {
				throw error("unknown parameter " + (c.left.unknown || !c.right.unknown ? c.left.literal : c.right.literal));
			}
			return c;
		}

		private Operand operand() {
			String t = next();
			Operand o = new Operand();
			if (t.startsWith("\"")) {
				o.literal = t.substring(1, t.length() - 1);
			} else if (OPERATORS.contains(t)) {
				throw error("operand expected instead of '" + t + "'");
			} else {
				Parameter p = sut.getParam(t);
				o.col = p == null ? -1 : params.indexOf(p);
				if (o.col < 0) {
					o.literal = t;
					o.unknown = true;
				}
			}
			return o;
		}
	}
}
