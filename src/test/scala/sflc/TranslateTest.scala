/*
 * Checks the SFL parser, the translation by SFLtoVerilog1, and the Verilog unparser and parser,
 * using the counter example and small modules. verilog parses text, translates it with fixed file
 * names and unparses the result; module wraps a body in "module m". The tests compare substrings
 * of the output or the translator's messages.
 */
package sflc

import java.io.FileReader
import org.junit.Test
import org.junit.Assert._
import sflc.sfl.parser1.SFLParser
import sflc.trans.SFLtoVerilog1
import sflc.util.Utils
import sflc.verilog.{Unparser, Main => VerilogParser}

class TranslateTest {
  private val example = Utils.read(new FileReader("examples/counter.sfl"))

  private def parse(text: String) = SFLParser.parseAll(SFLParser.design, text)

  private def verilog(text: String) =
    new Unparser().unparse(SFLtoVerilog1.translate(parse(text).get, "a.sfl", "a.v"))

  private def module(body: String) = verilog("module m {\n" + body + "\n}")

  @Test def theExampleUnparsesAndParsesBack(): Unit = {
    val tree = parse(example).get
    // A tree's toString is its SFL text, so this checks that unparsing and then parsing again
    // gives an equal tree.
    assertEquals(tree, parse(tree.toString).get)
  }

  @Test def aSyntaxErrorHasItsPosition(): Unit = {
    val r = parse("module m {\n  input a;\n  a := ;\n}")
    assertEquals((false, 3, 8), (r.successful, r.next.pos.line, r.next.pos.column))
  }

  @Test def theExampleTranslates(): Unit = {
    val v = verilog(example)
    for (s <- List("module counter (m_clock, p_reset, step, inc, clear, value);",
        "  input m_clock, p_reset;\n  input [3:0] step;",
        "    if (p_reset)\n      count <= 0;\n    else if (inc)\n      count <= count + step;\n" +
          "    else if (clear)\n      count <= 4'b0000;",
        "  assign value = count;",
        "  assign low = (go & c_value[3]) ? c_value[1:0] : (((go & ~c_value[3]) & busy) ? 2'b11 : " +
          "(((go & ~c_value[3]) & ~busy) ? 2'b00 : 0));",
        "  assign c_step = go ? 4'h1 : 0;\n  assign c_inc = go ? 1'b1 : 0;\n  assign c_clear = 0;",
        "  counter c (.m_clock(m_clock), .p_reset(p_reset), .step(c_step), .inc(c_inc), .clear(c_clear), .value(c_value));"))
      assertTrue(s, v contains s)
  }

  @Test def anyIfAndRegisterRules(): Unit = {
    val v = module("input a, b; output o, p; sel s; reg r;\n" +
      "any { a: o = 0b1; b: o = 0b0; else: p = a; }\nif (a) r := b; else s = /|(a || b);")
    // o is 1'b1 when a holds, otherwise 1'b0 when b holds, otherwise 0. The else case is guarded
    // by (~a & ~b).
    assertTrue(v, v contains "assign o = a ? 1'b1 : (b ? 1'b0 : 0);")
    assertTrue(v, v contains "assign p = (~a & ~b) ? a : 0;")
    assertTrue(v, v contains "assign s = ~a ? |{a, b} : 0;")
    assertTrue(v, v contains "always @(posedge m_clock)\n    if (a)\n      r <= b;\n")
    assertFalse(v contains "p_reset)\n")
  }

  @Test def errorsAndWarnings(): Unit = {
    module("input a; output o; reg r; instrself f; instr_arg f(o);\nr = a; x := a; f(a, a); instruct g r := a;")
    assertEquals(List("cannot use = on reg r", "undeclared name: x", "f takes 1 arguments, not 2",
      "undeclared name: g"), SFLtoVerilog1.messages.map(_._3).toList)
    module("output o;")
    assertEquals(List(("warning", "o is not driven")), SFLtoVerilog1.messages.map(m => (m._1, m._3)).toList)
  }

  @Test def verilogUnparsesParsesAndUnparsesTheSame(): Unit = {
    val v = verilog(example)
    assertEquals(v, new Unparser().unparse(VerilogParser.parseDesign(v).get))
    val bad = VerilogParser.parseDesign("module m (a);\n  input a\nendmodule\n")
    assertEquals((false, 3), (bad.successful, bad.next.pos.line))
  }
}
