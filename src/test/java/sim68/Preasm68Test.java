/*
 * Runs Preasm68.main on a source written to the temporary folder and reads back the file it writes
 * beside it, the source path plus "p". That file holds one block per source line: label,
 * instruction, size, then per operand its mode, register, value or reference, each line ending in
 * CRLF. Another test captures System.out to check the messages for a wrong extension and for a
 * missing file. Because main switches Aconsole to console mode, the flag is set back after every
 * test.
 */
package sim68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Preasm68Test {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs after each test even when it fails, since isFenetre is static and is also read by other
     * test classes assembling through the window console.
     */
    @After
    public void modeFenetre() {
        Aconsole.isFenetre = true;   // main passe en mode console
    }

    /**
     * The output is decoded as UTF-8; the name gains a trailing p, so p.s gives p.sp.
     */
    String sp(String texte) throws Exception {
        File f = Aide.ecrire(dir, "p.s", texte);
        Preasm68.main(new String[] { f.getPath() });
        return new String(Files.readAllBytes(new File(f.getPath() + "p").toPath()), "UTF-8");
    }

    @Test
    public void ecritUnBlocParLigne() throws Exception {
        // BNE has no size suffix yet its block reports WORD, and its label operand becomes mode
        // ETIQ with the name in upper case.
        String s = sp("debut:  MOVE.L 8(A1),D2\n        BNE debut\n");
        assertTrue(s, s.startsWith("Etiquette DEBUT\r\nInstruction MOVE\r\n\tTaille = LONG\r\n"
            + "\tMode source = ANDEPL\r\n\tRegistre source = 1\r\n\tValeur source = 8\r\n"));
        assertTrue(s, s.contains("\tMode destination = DN\r\n\tRegistre destination = 2\r\n"));
        assertTrue(s, s.contains("Instruction BNE\r\n\tTaille = WORD\r\n\tMode source = ETIQ\r\n"));
        assertTrue(s, s.contains("\tReference source = DEBUT\r\n"));
        // Counts the occurrences of "Instruction ": pieces minus one, so two source lines must
        // give exactly two blocks.
        assertEquals(2, s.split("Instruction ").length - 1);
    }

    @Test
    public void derniereLigneSansFinDeLigne() throws Exception {
        // The source ends without a newline, so this checks that the last line is still turned
        // into a block.
        String s = sp("debut:  MOVE.W #1,D0\n        RTS");
        assertEquals(2, s.split("Instruction ").length - 1);
        assertTrue(s, s.contains("Instruction RTS\r\n"));
    }

    @Test
    public void mauvaiseExtensionSignalee() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Prints go to an autoflushing UTF-8 buffer; the finally block puts the console back even
        // if main throws.
        System.setOut(new PrintStream(b, true, "UTF-8"));
        String absent = dir.getRoot() + "/absent.s";
        try {
            // prog.txt lacks the .s extension and is refused; the missing .s file then gives an
            // opening error and no .sp file.
            Preasm68.main(new String[] { "prog.txt" });
            Preasm68.main(new String[] { absent });
        } finally {
            System.setOut(out);
        }
        String s = b.toString("UTF-8");
        assertTrue(s, s.contains("nouveau Fichier prog.txt\nprog.txt\nCe fichier ne peut pas etre assemble\n"));
        assertTrue(s, s.contains("ouverture de " + absent + " impossible\n"));
        assertFalse(new File(absent + "p").exists());
    }
}
