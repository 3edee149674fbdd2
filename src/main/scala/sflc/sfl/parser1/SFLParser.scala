/*
 * Parses SFL text into SFLASTs trees with parser combinators. A design is a run of declare and
 * module circuits, each a name followed by a braced list of items. Actions nest par, alt/any, if,
 * assignments and calls. Expressions climb a precedence ladder built by binary, then unary
 * operators, then numbers, names, slices and parentheses.
 */
package sflc.sfl.parser1

import java.io.Reader
import sflc.sfl.parser.Scanners
import sflc.util.Utils
import SFLASTs._

/** The SFL grammar, which all the SFL parsers share. */
trait SFLGrammar extends Scanners {
  def design: Parser[Design] = rep(declare | module) ^^ Design

  def declare = circuit("declare", io | instrArg)
  def module = circuit("module", io | local | instrArg | instruct | submod | action)
  def circuit(kind: String, item: Parser[Tree]) =
    kw(kind) ~> name ~ ("{" ~> rep(positioned(item)) <~ "}") ^^ { case n ~ is => Circuit(kind, n, is) }

  def io = decl("input|output|instrin|instrout")
  def local = decl("instrself|reg_wr|reg|sel")
  /**
   * A name without <width> gets width 1, so "reg a, b<4>;" gives List((a,1), (b,4)).
   */
  def decl(kinds: String) = kw(kinds) ~ rep1sep(name ~ opt("<" ~> int <~ ">"), ",") <~ ";" ^^ {
    case k ~ vs => Decl(k, vs map { case n ~ w => (n, w getOrElse 1) })
  }
  def submod = name ~ rep1sep(name, ",") <~ ";" ^^ { case c ~ ns => Submod(c, ns) }
  def instrArg = kw("instr_arg") ~> name ~ ("(" ~> repsep(name, ",") <~ ")" <~ ";") ^^ {
    case f ~ as => InstrArg(f, as)
  }
  def instruct = kw("instruct") ~> dotted ~ action ^^ { case f ~ a => Instruct(f, a) }

  def action: Parser[Action] = positioned(
      kw("par") ~> "{" ~> rep(action) <~ "}" ^^ Par
    | kw("alt|any") ~ ("{" ~> rep(expr ~ (":" ~> action) ^^ { case c ~ a => Case(c, a) })) ~
        (opt(kw("else") ~> ":" ~> action) <~ "}") ^^ { case k ~ cs ~ d => Alt(k, cs, d) }
    | kw("if") ~> ("(" ~> expr <~ ")") ~ action ~ opt(kw("else") ~> action) ^^ { case c ~ a ~ e => If(c, a, e) }
    | name ~ (":=" | "=") ~ expr <~ ";" ^^ { case n ~ op ~ e => Assign(op, n, e) }
    | dotted ~ ("(" ~> repsep(expr, ",") <~ ")" <~ ";") ^^ { case f ~ as => Call(f, as) })

  /** Binary operators, the lowest first */
  def expr: Parser[Tree] = binary(List("|", "@", "&", "==", "+", "||"))
  def binary(ops: List[String]): Parser[Tree] = ops match {
    case Nil => unary
    // Each level chains the next tighter level from left to right. So a | b & c parses as
    // Binary(|, a, Binary(&, b, c)), and a + b + c as Binary(+, Binary(+, a, b), c).
    case op :: rest => chainl1(binary(rest), op ^^^ ((a: Tree, b: Tree) => Binary(op, a, b)))
  }
  /**
   * Unary operators nest to the right, so ^/|a is Unary(^, Unary(/|, a)).
   */
  def unary: Parser[Tree] = ("^" | "/|" | "/&" | "/@") ~ unary ^^ { case op ~ e => Unary(op, e) } | primary
  def primary: Parser[Tree] = positioned(
      number ^^ Num
    | dotted ~ opt("<" ~> int ~ opt(":" ~> int) <~ ">") ^^ {
        case n ~ None => Ref(n)
        case n ~ Some(h ~ l) => Slice(n, h, l)
      }
    | "(" ~> expr <~ ")")

  def parse(in: Reader): ParseResult[Design] = parseAll(design, Utils.read(in))
}

object SFLParser extends SFLGrammar

object NewSFLParser extends SFLGrammar
