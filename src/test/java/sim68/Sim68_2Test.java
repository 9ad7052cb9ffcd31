/*
 * Drives the Sim68_2 window: first every button is clicked with no simulator and no file, and must
 * only write messages. Then the file fields are set as Nouveau source would, and the program is
 * assembled, loaded and run. Running goes one instruction, then up to the end of the subroutine,
 * then to the end, with registers, memory and the end flag checked after each step.
 */
package sim68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Sim68_2Test {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void assemblerChargerPuisExecInstrSubrProg() throws Exception {
        Sim68_2 f = new Sim68_2();
        f.createComponents();
        // boutons presses avant Nouveau source ou Charger: un message, pas d'exception
        Sim68_2.sim = null;
        f.runprog.doClick();
        f.runsubr.doClick();
        f.runinstr.doClick();
        assertEquals("Cliquer sur Charger\n", Sim68_2.msg.getText());
        f.basm.doClick();
        assertTrue(Sim68_2.msg.getText(), Sim68_2.msg.getText().contains("Ce fichier ne peut pas etre assemble"));
        f.bsim.doClick();
        // With no file chosen the printed name is empty, hence the two spaces.
        assertTrue(Sim68_2.msg.getText(), Sim68_2.msg.getText().contains("ouverture de  impossible"));

        // ce que fait le bouton Nouveau source apres le choix du fichier
        f.fics = Aide.ecrire(dir, "prog.s", Aide.PROG).getPath();
        f.ficx = f.fics.substring(0, f.fics.length() - 1) + "x";

        f.basm.doClick();
        assertTrue(Sim68_2.msg.getText(), Sim68_2.msg.getText().contains("fichier ex\u00e9cutable cr\u00e9\u00e9"));
        f.bsim.doClick();
        assertTrue(Sim68_2.prog.getText(), Sim68_2.prog.getText().startsWith("$0000: MOVE.W $0(A5),D0\n"));
        // The data size of 4 is tab and res, one word each.
        assertTrue(Sim68_2.msg.getText().contains("codesize = 38 datasize = 4"));

        f.runinstr.doClick();      // MOVE.W tab,D0
        assertTrue(Sim68_2.reg.getText(), Sim68_2.reg.getText().startsWith("D0:00000003\nD1:00000000\n"));
        // MOVE.W tab,D0 takes two words, so PC goes from 0 to 4.
        assertTrue(Sim68_2.reg.getText().contains("PC:00000004"));

        f.runsubr.doClick();       // jusqu'au RTS de sous
        String reg = Sim68_2.reg.getText();
        assertTrue(reg, reg.contains("D2:0000000C\nD3:12345678\n"));
        // PC $1C is the word after the JSR at $0018, shown as *+4, so the subroutine has returned;
        // isFin stays 0 as the main RTS has not run.
        assertTrue(reg, reg.contains("A7:000023E8") && reg.contains("PC:0000001C"));
        assertEquals(0, Sim68_2.sim.isFin());

        f.runprog.doClick();
        // The final RTS ends the program and sets isFin to 1.
        assertEquals(1, Sim68_2.sim.isFin());
        assertTrue(Sim68_2.mem.getText().startsWith("$1000:  0003 000C "));
        assertTrue(Sim68_2.msg.getText().contains("fin (execution RTS)"));
    }
}
