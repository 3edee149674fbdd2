package sflc.sfl.parser

import scala.util.parsing.combinator.RegexParsers

/** The tokens of SFL: comments, keywords, names and numbers. */
trait Scanners extends RegexParsers {
  override val whiteSpace = """(\s|//.*|/\*(?s:.*?)\*/)+""".r

  def kw(words: String): Parser[String] = ("(" + words + ")\\b").r

  def keyword = kw("declare|module|input|output|instrin|instrout|instrself|reg_wr|reg|sel|" +
    "instr_arg|instruct|par|alt|any|if|else")

  def name: Parser[String] = not(keyword) ~> """[A-Za-z_]\w*""".r

  /** A name, or an instance's terminal as i.p */
  def dotted: Parser[String] = name ~ opt("." ~> name) ^^ { case a ~ b => a + b.fold("")("." + _) }

  def int: Parser[Int] = """\d+""".r ^^ (_.toInt)

  /** 0b0101, 0x1f or 12 */
  def number: Parser[String] = """0b[01]+|0x[0-9a-fA-F]+|\d+""".r
}
