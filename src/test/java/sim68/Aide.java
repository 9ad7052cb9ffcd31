package sim68;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JTextPane;

import org.junit.rules.TemporaryFolder;

/**
 * Aide aux tests: ecrit un source, l'assemble et le charge comme le font les fenetres.
 */
class Aide {
    /** Le programme d'exemple du README. */
    static final String PROG =
          "; somme de N fois tab\n"
        + "        DATA\n"
        + "tab:    DC.W 3\n"
        + "res:    DS.W 1\n"
        + "        CODE\n"
        + "N       EQU 4\n"
        + "debut:  MOVE.W tab,D0\n"
        + "        MOVE.W #N,D1\n"
        + "boucle: ADD.W D0,D2\n"
        + "        SUB.W #1,D1\n"
        + "        BNE boucle\n"
        + "        LEA res,A0\n"
        + "        MOVE.W D2,(A0)\n"
        + "        JSR sous\n"
        + "        RTS\n"
        + "sous:   MOVE.L #$12345678,D3\n"
        + "        RTS\n";

    /**
     * Replaced on every assembler call, so it holds only the messages of the last assembly.
     */
    static JTextPane msg;

    static File ecrire(TemporaryFolder dir, String nom, String texte) throws IOException {
        File f = new File(dir.getRoot(), nom);
        Files.write(f.toPath(), texte.getBytes("UTF-8"));
        return f;
    }

    /** Assemble le fichier, messages dans une zone neuve; rend le nombre d'erreurs. */
    static int assembler(String fic) {
        // Aconsole and Sconsole share one new pane, and the error count is reset, so counts and
        // text never carry over from a previous test.
        msg = new JTextPane();
        Aconsole.setText(msg);
        Sconsole.setTxt(msg);
        Aconsole.resetCountErr();
        new Asm68(fic);
        return Aconsole.getCountErr();
    }

    /** Assemble le texte sans erreur et charge l'executable dans un simulateur. */
    static Simulateur charger(TemporaryFolder dir, String texte) throws IOException {
        String fic = ecrire(dir, "t.s", texte).getPath();
        int err = assembler(fic);
        // The pane text is the failure message, so a failed assertion shows the assembler errors.
        assertEquals(msg.getText(), 0, err);
        // The executable name swaps the final "s" for "x", e.g. "t.s" gives "t.x".
        return new Simulateur(fic.substring(0, fic.length() - 1) + "x");
    }
}
