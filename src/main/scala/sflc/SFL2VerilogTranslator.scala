/*
 * Adds a compiler phase that, for each compilation unit, reports progress, then passes the unit
 * and the global settings to SFLtoVerilog2's translate.
 */
package sflc

abstract class SFL2VerilogTranslator extends SubComponent {

  import global._

  val phaseName = "sfl2verilog"

  def newPhase(_prev: Phase): StdPhase = new SFL2VerilogPhase(_prev)

  class SFL2VerilogPhase(prev: Phase) extends StdPhase(prev) {

    override def apply(unit: CompilationUnit) {

      informProgress("translating " + unit)

      global.SFLtoVerilog2.translate(unit, global.settings)

    }
  }
}
