/*
 * Runs the compiler end to end through MainClass and MainClassic and captures what they print.
 * JUnit makes a new instance per test, so each test gets a fresh temporary directory passed as -d.
 * Counting its files then shows which outputs were written. source writes a temporary .sfl file
 * for the error cases.
 */
package sflc

import java.io.{ByteArrayOutputStream, File, FileInputStream, PrintWriter}
import java.nio.file.Files
import scala.io.Source
import org.junit.Test
import org.junit.Assert._

class MainTest {
  private val out = Files.createTempDirectory("sflc").toFile

  /** Runs sflc.Main with -d out; returns whether it succeeded, and what it printed. */
  private def run(args: String*): (Boolean, String) = {
    val text = new ByteArrayOutputStream
    // Both streams go into one buffer, so the reporter's messages on standard error show up
    // together with println output.
    val ok = Console.withOut(text) { Console.withErr(text) {
      new MainClass().process(("-d" +: out.getPath +: args).toArray)
    } }
    (ok, text.toString)
  }

  private def source(text: String) = {
    val f = File.createTempFile("bad", ".sfl")
    // The anonymous PrintWriter writes and closes in its constructor, so the text is flushed
    // before the path is returned.
    new PrintWriter(f) { write(text); close() }
    f.getPath
  }

  @Test def optionsSetTheirSettingsAndABadOneIsAnError(): Unit = {
    val main = new MainClass
    val files = main.settings.processArguments(List("-verbose", "-o", "x.v", "-skip:verilog,codegen", "a.sfl"))
    assertEquals(List("a.sfl"), files)
    assertTrue(main.settings.verbose.value)
    assertEquals("x.v", main.settings.output.value)
    assertEquals(List("verilog", "codegen"), main.settings.skip.value)
    assertFalse(main.reporter.hasErrors)
    main.settings.processArguments(List("-nope"))
    assertTrue(main.reporter.hasErrors)
  }

  @Test def compilesTheExample(): Unit = {
    assertTrue(run("-o", "x.v", "examples/counter.sfl")._1)
    assertTrue(Source.fromFile(new File(out, "x.v")).mkString contains "module top")
    // With several units, -o is not applied and each unit keeps its own output.
    assertTrue(run("-o", "y.v", "examples/counter.sfl", source("module m {\n  input a;\n}\n"))._1)
    assertTrue(new File(out, "counter.v").exists && !new File(out, "y.v").exists)
    // Three files: x.v from the first run, counter.v, and the temporary source's own .v output.
    assertEquals(3, out.list.length)
  }

  @Test def stopAndSkipKeepLaterPhasesFromRunning(): Unit = {
    assertTrue(run("-stop-after:parser", "examples/counter.sfl")._1)
    assertTrue(run("-skip:codegen", "examples/counter.sfl")._1)
    assertFalse(run("-stop-before:parser", "examples/counter.sfl")._1)
    // Stopping after parsing, skipping codegen or stopping before parsing must leave no Verilog
    // file behind.
    assertEquals(0, out.list.length)
  }

  @Test def errorsAreReportedAndWriteNothing(): Unit = {
    val (ok, text) = run(source("module m {\n  input a;\n  a := ;\n}\n"))
    assertFalse(ok)
    // Column 8 is the ; after :=, where an expression was expected.
    assertTrue(text, text.contains(".sfl:3:8: error:") && text.contains("1 error found"))
    val (ok2, text2) = run(source("module m {\n  input a;\n  a := 0b1;\n}\n"))
    assertFalse(ok2)
    assertTrue(text2, text2 contains ".sfl:3:3: error: cannot use := on input a")
    assertFalse(run("missing.sfl")._1)
    assertEquals(0, out.list.length)
  }

  @Test def classicReadsStandardInputOrItsFirstFile(): Unit = {
    val a = new File("a.v")
    val counter = new File("counter.v")
    // With the argument -, the example comes from standard input and the output is a.v. With a
    // file argument, the output is named after that file. Both land in the working directory,
    // hence the deletes.
    System.setIn(new FileInputStream("examples/counter.sfl"))
    try {
      Console.withOut(new ByteArrayOutputStream) { MainClassic.main(Array("-")) }
      assertTrue(Source.fromFile(a).mkString contains "module top")
      // A later, ignored input file does not pick the parser.
      Console.withOut(new ByteArrayOutputStream) { MainClassic.main(Array("examples/counter.sfl", "other.v")) }
      assertTrue(Source.fromFile(counter).mkString contains "module top")
    } finally { a.delete(); counter.delete() }
  }
}
