/*
 * Drives the Sim68 window end to end: it sets the fields as the Source button would, clicks
 * Assembler, then Charger, and checks the listing. It then chooses the "tout" mode, clicks Exec
 * and waits for the Simulateur thread to end. Results are read from the static text panes of
 * Sim68.
 */
package sim68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Sim68Test {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void assemblerChargerExecuterTout() throws Exception {
        Sim68 f = new Sim68();
        f.createComponents();
        // ce que fait le bouton Source apres le choix du fichier
        f.fics = Aide.ecrire(dir, "prog.s", Aide.PROG).getPath();
        // The executable name is the source name with its last character replaced by x.
        f.ficx = f.fics.substring(0, f.fics.length() - 1) + "x";
        f.isSource = 1;
        f.buttonAssembler.setEnabled(true);

        f.buttonAssembler.doClick();
        assertTrue(Sim68.msg.getText(), Sim68.msg.getText().contains("\n0 erreurs\n"));

        f.buttonCharger.doClick();
        assertTrue(Sim68.prog.getText(), Sim68.prog.getText().contains("$0000: MOVE.W $0(A5),D0\n"));
        assertTrue(Sim68.prog.getText().contains("$0018: JSR *+4\n"));

        f.comboBox.setSelectedItem("tout");
        Simulateur sim = Sim68.sim;
        // Polls at most 500 times 10 ms, about five seconds, until the simulator thread is
        // WAITING, and only then clicks Exec.
        for (int i = 0; i < 500 && sim.getState() != Thread.State.WAITING; i++) Thread.sleep(10);
        f.buttonExec.doClick();
        sim.join(10000);
        assertEquals(Thread.State.TERMINATED, sim.getState());
        String reg = Sim68.reg.getText();
        // D2 is 3 added four times, 12 = $C; D3 was set by the subroutine; A0 holds the address of
        // res, the word after tab at $1000, so memory shows 0003 000C.
        assertTrue(reg, reg.contains("D2:0000000C\nD3:12345678\n"));
        assertTrue(reg, reg.contains("A0:00001002\n"));
        assertTrue(Sim68.mem.getText().startsWith("$1000:  0003 000C "));
    }
}
