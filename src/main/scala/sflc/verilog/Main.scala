/*
 * Parses the Verilog that Unparser writes back into VDesign trees: modules with port lists,
 * declarations, continuous assigns, clocked always blocks and instances, with statements and
 * expressions below them. The whitespace rule drops comments, so parseDesign collects the leading
 * // lines itself as the header. parse2 prints either the unparsed design or the error's line,
 * column and caret line.
 */
package sflc.verilog

import java.io.Reader
import scala.util.parsing.combinator.RegexParsers
import sflc.util.Utils

/** The parser of the Verilog subset that Unparser writes. */
object Main extends RegexParsers {
  override val whiteSpace = """(\s|//.*|/\*(?s:.*?)\*/)+""".r

  def kw(words: String): Parser[String] = ("(" + words + ")\\b").r
  def name: Parser[String] = """[A-Za-z_][\w$]*""".r
  def int: Parser[Int] = """\d+""".r ^^ (_.toInt)

  def design: Parser[VDesign] = rep(module) ^^ (VDesign(Nil, _))
  def module = kw("module") ~> name ~ ("(" ~> repsep(name, ",") <~ ")" <~ ";") ~ rep(item) <~ kw("endmodule") ^^ {
    case n ~ ps ~ is => VModule(n, ps, is)
  }
  def item: Parser[VItem] = (
      kw("input|output|wire|reg") ~ opt("[" ~> int ~ (":" ~> int) <~ "]") ~ rep1sep(name, ",") <~ ";" ^^ {
        case k ~ r ~ ns => VDecl(k, r map { case h ~ l => (h, l) }, ns)
      }
    | kw("assign") ~> name ~ ("=" ~> expr) <~ ";" ^^ { case n ~ e => VAssign(n, e) }
    | kw("always") ~> "@" ~> "(" ~> kw("posedge") ~> name ~ (")" ~> stmt) ^^ { case c ~ s => VAlways(c, s) }
    | name ~ name ~ ("(" ~> repsep("." ~> name ~ ("(" ~> expr <~ ")"), ",") <~ ")" <~ ";") ^^ {
        case m ~ n ~ ps => VInst(m, n, ps map { case p ~ e => (p, e) })
      })
  def stmt: Parser[VStmt] = (
      kw("begin") ~> rep(stmt) <~ kw("end") ^^ VBlock
    | kw("if") ~> ("(" ~> expr <~ ")") ~ stmt ~ opt(kw("else") ~> stmt) ^^ { case c ~ t ~ e => VIf(c, t, e) }
    | name ~ ("<=" ~> expr) <~ ";" ^^ { case n ~ e => VNB(n, e) })

  /**
   * A trailing ?: binds loosest and nests to the right, so a ? b : c ? d : e gives VCond(a, b,
   * VCond(c, d, e)).
   */
  def expr: Parser[VExpr] = binary(List("|", "^", "&", "==", "+")) ~ opt("?" ~> expr ~ (":" ~> expr)) ^^ {
    case c ~ Some(a ~ b) => VCond(c, a, b)
    case c ~ None => c
  }
  /** Binary operators, the lowest first */
  def binary(ops: List[String]): Parser[VExpr] = ops match {
    case Nil => unary
    case op :: rest => chainl1(binary(rest), op ^^^ ((a: VExpr, b: VExpr) => VBin(op, a, b)))
  }
  /**
   * Reduction operators share symbols with binary ones but are read only where an operand is
   * expected, so a | b stays binary.
   */
  def unary: Parser[VExpr] = ("~" | "|" | "&" | "^") ~ unary ^^ { case op ~ e => VUn(op, e) } | primary
  def primary: Parser[VExpr] = (
      "{" ~> rep1sep(expr, ",") <~ "}" ^^ VConcat
    | """\d+'[bhdoBHDO]\w+|\d+""".r ^^ VNum
    | name ~ opt("[" ~> int ~ opt(":" ~> int) <~ "]") ^^ {
        case n ~ None => VId(n)
        case n ~ Some(h ~ l) => VIndex(n, h, l)
      }
    | "(" ~> expr <~ ")")

  /** Parses the design in text, with the comment lines at its top as its header. */
  def parseDesign(text: String): ParseResult[VDesign] =
    // The header is every line before the first one that does not start with //, and it is Nil
    // when the first line is code.
    parseAll(design, text) map (_.copy(header = text.split("\n").toList takeWhile (_ startsWith "//")))

  /** Prints the design read from in, or its syntax error. */
  def parse2(in: Reader): Unit = parseDesign(Utils.read(in)) match {
    case Success(d, _) => println(new Unparser().unparse(d))
    case NoSuccess(msg, rest) => println(s"error: ${rest.pos.line}:${rest.pos.column}: $msg\n${rest.pos.longString}")
  }

  def parse(in: Reader): Unit = parse2(in)
}
