/*
 * Checks the assembler by writing small sources to a temporary folder, assembling them through
 * Aide and comparing the produced .x file, read back as 16-bit big-endian words, with expected
 * encodings. The error test instead counts the errors and searches the message pane for their
 * text. Each assembly goes through Aide.assembler, which makes a fresh message pane and resets the
 * error count first, so tests do not see each other's messages.
 */
package sim68;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Asm68Test {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Assembles the text as a.s and fails with the messages if any error was counted. Then it
     * reads a.x, named by replacing the last character with x, and packs each byte pair into a
     * word high byte first, so bytes 0x30,0x2D give 0x302D; a lone trailing byte would be dropped
     * by the division.
     */
    int[] mots(String texte) throws Exception {
        String fic = Aide.ecrire(dir, "a.s", texte).getPath();
        int err = Aide.assembler(fic);
        assertEquals(Aide.msg.getText(), 0, err);
        byte[] b = Files.readAllBytes(Paths.get(fic.substring(0, fic.length() - 1) + "x"));
        int[] m = new int[b.length / 2];
        for (int i = 0; i < m.length; i++) m[i] = (b[2 * i] & 0xFF) << 8 | (b[2 * i + 1] & 0xFF);
        return m;
    }

    @Test
    public void codageEtLiens() throws Exception {
        int[] m = mots("        DATA\n"
            + "        DC.W 7\n"
            + "v:      DC.W 9\n"
            + "        CODE\n"
            + "debut:  MOVE.W v,D0\n"      // $0000 (d16,A5): deplacement dans DATA
            + "        BRA suite\n"         // $0004 reference en avant
            + "suite:  LEA debut,A1\n"      // $0008 etiquette de CODE: relatif au PC
            + "        RTS\n");
        // The header is two 32-bit sizes split into words: 14 bytes of code (seven words) and 4
        // bytes of data. v is at data offset 2, hence 0x0002 after A5; BRA at $0004 reaches $0008
        // with 2; LEA at $0008 reaches 0 with 0xFFF6, that is -10 from the extension word at
        // $000A. The data words 7 and 9 follow the code.
        assertArrayEquals(new int[] { 0, 14, 0, 4,     // tailles code et donnees
            0x302D, 0x0002,
            0x6000, 0x0002,
            0x43FA, 0xFFF6,
            0x4E75,
            0x0007, 0x0009 }, m);
    }

    @Test
    public void equRemplaceLeSymbole() throws Exception {
        // m[4] is the first code word after the four header words; N is replaced by 12 in the
        // immediate extension word m[5].
        int[] m = mots("        CODE\nN       EQU 12\n        MOVE.W #N,D0\n        RTS\n");
        assertEquals(0x303C, m[4]);
        assertEquals(12, m[5]);
    }

    @Test
    public void erreursCompteesAvecLeurLigne() throws Exception {
        String fic = Aide.ecrire(dir, "e.s", "        CODE\n"
            + "x:      MOVE.W #1,D0\n"
            + "        FOO D0\n"
            + "x:      RTS\n"
            + "        BRA absent\n").getPath();
        assertEquals(3, Aide.assembler(fic));
        String s = Aide.msg.getText();
        assertTrue(s, s.contains("erreur ligne 3: codage: instruction inconnue\n"));
        assertTrue(s, s.contains("erreur ligne 4: X symbole d\u00e9j\u00e0 d\u00e9fini\n"));
        assertTrue(s, s.contains("(ABSENT symbole non trouv\u00e9)\n"));

        // source absent: une erreur et pas d'executable
        String absent = dir.getRoot() + "/absent.s";
        // A missing source counts as one error and leaves no .x behind.
        assertEquals(1, Aide.assembler(absent));
        assertTrue(Aide.msg.getText(), Aide.msg.getText().contains(absent + " ne peut pas etre lu\n"));
        assertFalse(new java.io.File(dir.getRoot(), "absent.x").exists());
    }
}
