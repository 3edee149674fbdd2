/*
 * Defines the SFL syntax tree: a Design of Circuits whose items are declarations, submodule
 * instances, instr_arg lists, instruct rules and actions, with expressions as leaves. Every node
 * is Positional, so the parser can stamp its source position on it. Every node prints as SFL text
 * through SFLUnparser and can be dumped with SFLASTPrinter.
 */
package sflc.sfl.parser1

import scala.util.parsing.combinator.Parsers
import scala.util.parsing.input.Positional

object SFLASTs {
  /** A tree prints as its SFL text. */
  sealed trait Tree extends Positional with Product {
    override def toString = new SFLUnparser().unparse(this)
  }
  object Tree {
    /** A parse result stands for its tree. */
    implicit def fromParseResult(r: Parsers#ParseResult[Tree]): Tree = r.get
  }
  sealed trait Action extends Tree

  case class Design(circuits: List[Circuit]) extends Tree
  /** kind is "declare" or "module" */
  case class Circuit(kind: String, name: String, items: List[Tree]) extends Tree
  /**
   * Each var pairs a name with its bit width; the grammar fills in 1 when no <width> is written.
   */
  case class Decl(kind: String, vars: List[(String, Int)]) extends Tree
  case class Submod(circuit: String, names: List[String]) extends Tree
  case class InstrArg(name: String, args: List[String]) extends Tree
  case class Instruct(name: String, action: Action) extends Tree

  case class Par(actions: List[Action]) extends Action
  /** kind is "alt" or "any" */
  case class Alt(kind: String, cases: List[Case], default: Option[Action]) extends Action
  case class Case(cond: Tree, action: Action) extends Tree
  case class If(cond: Tree, action: Action, orElse: Option[Action]) extends Action
  /** op is ":=" or "=" */
  case class Assign(op: String, name: String, expr: Tree) extends Action
  case class Call(name: String, args: List[Tree]) extends Action

  case class Num(text: String) extends Tree
  case class Ref(name: String) extends Tree
  case class Slice(name: String, hi: Int, lo: Option[Int]) extends Tree
  case class Unary(op: String, expr: Tree) extends Tree
  case class Binary(op: String, left: Tree, right: Tree) extends Tree

  /** An indented dump of a tree: each node with its names, then its subtrees. */
  object SFLASTPrinter {
    def print(tree: Tree): String = dump(tree, "")

    private def dump(x: Any, indent: String): String = x match {
      case t: Tree =>
        // Fields that are trees, lists or options become indented children, and the rest go on the
        // node's own line. For example, Decl("reg", List(("r", 4))) prints "Decl reg" and then
        // "(r,4)" one level in.
        val (subs, attrs) = t.productIterator.toList partition {
          case _: Tree | _: Iterable[_] | _: Option[_] => true
          case _ => false
        }
        indent + (t.productPrefix :: attrs).mkString(" ") + "\n" + subs.map(dump(_, indent + "  ")).mkString
      case xs: Iterable[_] => xs.map(dump(_, indent)).mkString
      case o: Option[_] => dump(o.toList, indent)
      case y => indent + y + "\n"
    }
  }
}
