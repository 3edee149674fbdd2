package sflc.sfl.parser

import scala.util.parsing.input.Position
import sflc.Global
import sflc.sfl.parser.util.FilePosition
import sflc.sfl.parser1.SFLGrammar
import sflc.sfl.parser1.SFLASTs.{Tree, Design}

/** Parses compilation units; a syntax error goes to the reporter and is kept on the unit. */
trait Parsers extends SFLGrammar {
  val global: Global

  class UnitParser(unit: global.CompilationUnit) {
    private var errorPos: Option[Position] = None

    def parse(): Tree = parseAll(design, unit.source.content) match {
      case Success(tree, _) => tree
      case NoSuccess(msg, rest) =>
        unit.hasErrors = true
        errorPos = Some(rest.pos)
        global.reporter.error(FilePosition(unit.source.filename, rest.pos), msg)
        Design(Nil)
    }

    /** Shows the line of the syntax error with a caret under its column. */
    def showSyntaxErrors(): Unit = errorPos foreach (p => println(p.longString))
  }
}
