/*
 * Turns an SFL tree back into source text, indenting each braced block two spaces per level. show
 * handles each node kind, and block lays out one item per line before the closing brace.
 */
package sflc.sfl.parser1

import SFLASTs._

/** Writes a tree as SFL text that parses back to the same tree. */
class SFLUnparser {
  def unparse(tree: Tree): String = show(tree, "")

  private def show(tree: Tree, indent: String): String = tree match {
    case Design(cs) => cs.map(show(_, indent)).mkString("\n")
    case Circuit(k, n, items) => s"$k $n " + block(items, indent) + "\n"
    // Width 1 is left unwritten, matching the grammar's default, so (a,1) prints as a and (b,4) as
    // b<4>.
    case Decl(k, vs) => k + " " + vs.map { case (n, w) => if (w == 1) n else s"$n<$w>" }.mkString(", ") + ";"
    case Submod(c, ns) => c + " " + ns.mkString(", ") + ";"
    case InstrArg(f, as) => s"instr_arg $f(${as mkString ", "});"
    case Instruct(f, a) => s"instruct $f " + show(a, indent)
    case Par(as) => "par " + block(as, indent)
    // the default prints as a case "else: action"
    case Alt(k, cs, d) => k + " " + block(cs ++ d.map(Case(Ref("else"), _)), indent)
    case Case(c, a) => show(c, indent) + ": " + show(a, indent)
    case If(c, a, e) => s"if (${show(c, indent)}) " + show(a, indent) + e.fold("")(" else " + show(_, indent))
    case Assign(op, n, e) => s"$n $op ${show(e, indent)};"
    case Call(f, as) => f + as.map(show(_, indent)).mkString("(", ", ", ");")
    case Num(s) => s
    case Ref(n) => n
    case Slice(n, h, l) => s"$n<$h${l.fold("")(":" + _)}>"
    case Unary(op, e) => op + operand(e)
    case Binary(op, a, b) => operand(a) + s" $op " + operand(b)
  }

  private def block(items: List[Tree], indent: String) =
    "{\n" + items.map(i => indent + "  " + show(i, indent + "  ") + "\n").mkString + indent + "}"

  private def operand(e: Tree) = e match {
    // Binary operands are parenthesized whatever their operators. So Binary(+, Binary(+, a, b), c)
    // prints as (a + b) + c, which parses back to the same tree.
    case _: Binary => "(" + unparse(e) + ")"
    case _ => unparse(e)
  }
}
