/*
 * Keeps, for each source file, what the phases make of it: the tree, the Verilog design, the code
 * and an error flag. The output name defaults to the base name plus .v, so counter.sfl gives
 * counter.v.
 */
package sflc

import sflc.sfl.parser.util.{SourceFile, NoSourceFile}
import sflc.util.Utils.getNameNoSuffix
import sflc.verilog.VDesign

trait CompilationUnits { self: Global =>

  /** One source file and what the phases make of it. */
  class CompilationUnit(val source: SourceFile) {
    var body: Tree = _
    var verilogBody: VDesign = _
    var code: String = _
    var output: String = getNameNoSuffix(source.filename) + ".v"
    var hasErrors = false
    def exists = source ne NoSourceFile
    override def toString = source.filename
  }

  object NoCompilationUnit extends CompilationUnit(NoSourceFile)
}
