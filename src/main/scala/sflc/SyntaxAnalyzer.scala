/*
 * Registers a compiler phase named "parser" whose per-unit step reports progress, then replaces
 * each compilation unit's body with the tree its UnitParser builds.
 */
package sflc

/** This phase parses a source code. */
abstract class SyntaxAnalyzer extends SubComponent with sfl.parser.Parsers with sfl.parser.Scanners {
  import global._

  val phaseName = "parser"

  def newPhase(prev: Phase): StdPhase = new ParserPhase(prev)

  class ParserPhase(prev: Phase) extends StdPhase(prev) {
     def apply(unit: CompilationUnit) {
      informProgress("parsing " + unit)
      unit.body = new UnitParser(unit).parse()
    }
  }
}
