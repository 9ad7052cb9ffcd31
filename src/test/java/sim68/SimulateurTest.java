/*
 * Tests Simulateur by assembling small programs with Aide.charger, or by writing a .x file by
 * hand, then running them with goprog for the whole program or goinstr for one instruction.
 * Results are read from the Sprocesseur in exec: DN, AN and the flag fields SRZ, SRN, SRV and SRC,
 * plus memory through mdata. The cases cover conditional branches, flags computed at the operand
 * size, signed displacements, post-increment, EOR into memory and rotations.
 */
package sim68;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimulateurTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    Simulateur executer(String texte) throws Exception {
        Simulateur s = Aide.charger(dir, texte);
        s.goprog();
        return s;
    }

    @Test
    public void branchementsSelonLesDrapeaux() throws Exception {
        // A1 compte les branchements pris (ADDA ne change pas les drapeaux)
        Simulateur s = executer("        CODE\n"
            + "        MOVE.W #5,D0\n"
            + "        CMP.W #5,D0\n"
            + "        BNE fin\n"
            + "        BLT fin\n"
            + "        BGT fin\n"
            + "        BEQ e1\n"
            + "        RTS\n"
            + "e1:     ADD.L #1,A1\n"
            + "        BGE e2\n"
            + "        RTS\n"
            + "e2:     ADD.L #1,A1\n"
            + "        BLE e3\n"
            + "        RTS\n"
            + "e3:     ADD.L #1,A1\n"
            + "        CMP.W #9,D0\n"
            + "        BGE fin\n"
            + "        BEQ fin\n"
            + "        BLT e4\n"
            + "        RTS\n"
            + "e4:     ADD.L #1,A1\n"
            + "        CMP.W #3,D0\n"
            + "        BLE fin\n"
            + "        BGT e5\n"
            + "        RTS\n"
            + "e5:     ADD.L #1,A1\n"
            + "        BRA e6\n"
            + "        RTS\n"
            + "e6:     ADD.L #1,A1\n"
            + "fin:    RTS\n");
        // Each of the six branches taken adds 1 to A1; after the equal compare BNE, BLT and BGT
        // must fall through, then D0=5 is less than 9 and greater than 3. Any wrong branch to fin
        // stops with fewer than six.
        assertEquals(6, s.exec.AN[1]);
    }

    @Test
    public void drapeauxALaTailleDeLOperande() throws Exception {
        Simulateur s = executer("        CODE\n"
            + "        MOVE.W #$8000,D0\n"
            + "        CMP.W #1,D0\n"
            + "        BLT petit\n"
            + "        MOVE.W #1,D1\n"
            + "        RTS\n"
            + "petit:  MOVE.W #2,D1\n"
            + "        RTS\n");
        // As a word $8000 is -32768, so CMP.W #1 gives less and BLT sets D1 to 2; read as 32 bits
        // it would be 32768 and above 1.
        assertEquals(2, s.exec.DN[1]);

        s = executer("        CODE\n        MOVE.B #$80,D0\n        ADD.B #$80,D0\n        RTS\n");
        Sprocesseur p = s.exec;
        assertEquals(0, p.DN[0] & 0xFF);
        // $80+$80 is $100, whose low byte is 0: Z=1, N=0, V=1 since two negatives gave a
        // non-negative, C=1.
        assertEquals("ZNVC", "1011", "" + p.SRZ + p.SRN + p.SRV + p.SRC);

        s = executer("        CODE\n        MOVE.L #-100,D2\n        DIVS #7,D2\n        RTS\n");
        // -100/7 gives quotient -14 = $FFF2 in the low word and remainder -2 = $FFFE in the high
        // word; the negative quotient sets N.
        assertEquals(0xFFFEFFF2, s.exec.DN[2]);
        assertEquals(1, s.exec.SRN);
    }

    /** Ecrit un executable .x (tailles, code, donnees) et le charge comme Charger. */
    Simulateur executable(int[] code, int... data) throws Exception {
        // The header is the code size in bytes, two per word, then the data size, each as four
        // big-endian bytes; code words follow high byte first, then one byte per data value, since
        // write(int) keeps only the low 8 bits.
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int n : new int[] { code.length * 2, data.length })
            b.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
        for (int c : code) { b.write(c >> 8); b.write(c); }
        for (int d : data) b.write(d);
        java.io.File f = new java.io.File(dir.getRoot(), "m.x");
        java.nio.file.Files.write(f.toPath(), b.toByteArray());
        return new Simulateur(f.getPath());
    }

    @Test
    public void deplacementsSignesEtPostIncrement() throws Exception {
        Simulateur s = executer("        DATA\n"
            + "v:      DC.W 3\n"
            + "        DC.W 4\n"
            + "        CODE\n"
            + "        LEA v,A0\n"
            + "        MOVE.W #5,D1\n"
            + "        MULS (A0)+,D1\n"
            + "        MOVE.L #100,D2\n"
            + "        DIVS (A0)+,D2\n"
            + "        RTS\n");
        // Each (A0)+ on a word adds 2, so A0 goes from $1000 to $1004; 5*3 is 15 and 100/4 is 25.
        assertEquals(0x1004, s.exec.AN[0]);
        assertEquals(15, s.exec.DN[1]);
        assertEquals(25, s.exec.DN[2]);

        // LEA -4(A6),A0
        s = executable(new int[] { 0x41EE, 0xFFFC, 0x4E75 });
        s.goprog();
        // 0x41EE is LEA with a 16-bit displacement on A6 and 0xFFFC is -4; getting -4 shows the
        // displacement is sign-extended, with A6 at 0.
        assertEquals(-4, s.exec.AN[0]);

        // MOVE.B $FFC(PC),D0 lit l'octet $80 en $1000: N=1
        s = executable(new int[] { 0x103A, 0x0FFC, 0x4E75 }, 0x80, 0);
        // One instruction only; the byte read is the first data byte $80, negative as a byte, so N
        // is 1.
        s.goinstr();
        assertEquals(0x80, s.exec.DN[0]);
        assertEquals(1, s.exec.SRN);
    }

    @Test
    public void eorEtRotations() throws Exception {
        Simulateur s = Aide.charger(dir, "        DATA\n"
            + "v:  DC.L $0F0F0F0F\n"
            + "        CODE\n"
            + "        LEA v,A0\n"
            + "        MOVE.L #$FFFF0000,D1\n"
            + "        EOR.L D1,(A0)\n"
            + "        MOVE.B #$81,D4\n"
            + "        ROL.B #1,D4\n"
            + "        MOVE.B #$81,D5\n"
            + "        ROR.B #1,D5\n"
            + "        RTS\n");
        for (int i = 0; i < 5; i++) s.goinstr();
        // Five steps run LEA, MOVE.L, EOR, MOVE.B and ROL, so ROL is the last decoded; $81 rotated
        // left once is $03, with C taken from bit 7.
        assertEquals("ROL", s.decod.op);
        assertEquals(0x03, s.exec.DN[4]);
        assertEquals(1, s.exec.SRC);
        s.goprog();
        // $0F0F0F0F xor $FFFF0000 is $F0F00F0F at 4096 = $1000; $81 rotated right once is $C0,
        // with C taken from bit 0.
        assertEquals(0xF0F00F0F, s.mdata.get32(4096));
        assertEquals(0xC0, s.exec.DN[5]);
        assertEquals(1, s.exec.SRC);

        // nombre de rotations dans un registre
        s = executer("        CODE\n        MOVE.L #$F,D0\n        MOVE.L #4,D1\n        ROR.L D1,D0\n        RTS\n");
        // $F rotated right by the 4 held in D1 is $F0000000: N comes from bit 31 and C from the
        // last bit out, 1.
        assertEquals(0xF0000000, s.exec.DN[0]);
        assertEquals("NC", "11", "" + s.exec.SRN + s.exec.SRC);
    }
}
