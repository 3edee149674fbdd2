package sflc.sfl.parser

/** The tree and position types that Global works with. */
abstract class SymbolTable {
  type Tree = sflc.sfl.parser1.SFLASTs.Tree
  val NoPosition = scala.util.parsing.input.NoPosition
}
