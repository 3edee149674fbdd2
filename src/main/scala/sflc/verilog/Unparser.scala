/*
 * Writes a VDesign as Verilog text: the header lines first, then each module with its items
 * indented two spaces and its always bodies and statements nested below. Statements take the
 * indent for their later lines. Expressions parenthesize compound operands so that Main reads the
 * text back to the same tree.
 */
package sflc.verilog

/** Writes a Verilog tree as Verilog code. */
class Unparser {
  def unparse(d: VDesign): String = (d.header ++ d.modules.map(module)).mkString("\n")

  private def module(m: VModule) =
    s"module ${m.name} (${m.ports mkString ", "});\n" + m.items.map(item).mkString + "endmodule\n"

  private def item(i: VItem): String = i match {
    case VDecl(k, r, ns) => s"  $k ${r.fold("")(x => s"[${x._1}:${x._2}] ")}${ns mkString ", "};\n"
    case VAssign(n, e) => s"  assign $n = ${expr(e)};\n"
    case VAlways(c, s) => s"  always @(posedge $c)\n    " + stmt(s, "    ")
    case VInst(m, n, ps) => s"  $m $n (" + ps.map(p => s".${p._1}(${expr(p._2)})").mkString(", ") + ");\n"
  }

  /** The first line comes without its indent. */
  private def stmt(s: VStmt, indent: String): String = s match {
    case VBlock(ss) => "begin\n" + ss.map(x => indent + "  " + stmt(x, indent + "  ")).mkString + indent + "end\n"
    case VIf(c, t, e) => s"if (${expr(c)})\n$indent  " + stmt(t, indent + "  ") + e.fold("") {
        // An else branch that is itself an if stays on the else line, which gives else-if chains;
        // any other branch goes on its own line one level deeper.
        case x: VIf => indent + "else " + stmt(x, indent)
        case x => s"${indent}else\n$indent  " + stmt(x, indent + "  ")
      }
    case VNB(n, e) => s"$n <= ${expr(e)};\n"
  }

  def expr(e: VExpr): String = e match {
    case VId(n) => n
    case VNum(s) => s
    case VIndex(n, h, l) => s"$n[$h${l.fold("")(":" + _)}]"
    case VConcat(es) => es.map(expr).mkString("{", ", ", "}")
    case VUn(op, x) => op + operand(x)
    case VBin(op, a, b) => operand(a) + s" $op " + operand(b)
    case VCond(c, a, b) => operand(c) + " ? " + operand(a) + " : " + operand(b)
  }

  private def operand(e: VExpr) = e match {
    case _: VBin | _: VCond => "(" + expr(e) + ")"
    case _ => expr(e)
  }
}
