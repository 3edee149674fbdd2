/*
 * Compiler phase named "verilog" that, for each compilation unit, unparses the unit's Verilog tree
 * into source text and stores it as that unit's code.
 */
package sflc

import sflc.verilog.Unparser

abstract class GenVerilog extends SubComponent {
  import global._

  override val phaseName = "verilog"

  override def newPhase(prev: Phase): StdPhase = new GenVerilogPhase(prev)

  class GenVerilogPhase(prev: Phase) extends StdPhase(prev) {
    override def name = phaseName

    override def description = "generate verilog code from verilog tree"

    override def apply(unit: CompilationUnit): Unit = {
      informProgress("generate verilog code " + unit)
      // Replaces whatever code the unit held before.
      unit.code = new Unparser().unparse(unit.verilogBody)
    }
  }
}
