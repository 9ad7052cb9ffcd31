/*
 * Turns one line, already split into (value, type) token pairs, into the parts of an assembler
 * instruction: label, opcode, operand size, and for each of two operands an addressing mode with a
 * register, a value or a text. The constructor does the whole job. It consumes the label, opcode
 * and size prefixes, then splits the rest at the first comma into source and destination lists.
 * Each list goes through decoderArg, which leaves its result in mode, reg, val and vals, and the
 * constructor copies these into the numbered fields. Problems are reported through Aconsole.error
 * and decoding goes on.
 */
package sim68;

/**
 *  ============================================
 *  decodage de l'instruction
 *  dernier traitement dans le pre-traitement
 *  ============================================
 */
 
public class Adecodeur
{
    public String  label = "", op = "", size = "WORD";
    public String  mode1 = "";
    public int  reg1, val1;
    public String  mode2 = "";
    public int  reg2, val2;
    public String vals1;
    public String vals2;
    
    String mode;
    int reg;
    
    int val;
    String vals;

    // decodage de l'instruction

    Adecodeur(AlistUL ul)
    {
        reg1 = 0;
        reg2 = 0;
        val1 = 0;
        val2 = 0;
        vals1 = ""; 
        vals2 = "";
        
        // Tokens alternate value then type (SYM, SEP or STRING), so each token takes two slots; an
        // empty list leaves every field at its default, with size "WORD".
        Vstring ul1 = ul.lst;      // copie de reference
        
        if (ul1.length() == 0) return;

        // A label is a symbol followed by ":", so "LOOP: MOVE.B D0,(A1)" starts LOOP SYM : SEP and
        // those four slots are skipped.
        int idx0 = 0;
        
        // Label OP SIZE ARG1, ARG2
        
        if (ul1.length() >= 4
            && ul1.get(1).compareTo("SYM") == 0
            && ul1.get(2).compareTo(":") == 0) {
                label = ul1.get(0);
                idx0 = 4;
        }

        // The next pair must be a symbol, taken as the opcode (MOVE in the example); with too few
        // tokens op stays "".
        if (ul1.length() >= idx0 + 2) {
            String s = ul1.get(idx0+1);
            if (s.compareTo("SYM") == 0) {
                op = ul1.get(idx0);
                idx0 += 2;
            }
            else Aconsole.error("nom de l'instruction non trouve");
        }

        // A size suffix is "." SEP followed by a symbol: B gives BYTE, W gives WORD, L gives LONG;
        // any other symbol is reported and keeps WORD, as does a missing suffix.
        if (ul1.length() >= idx0 + 4
            && ul1.get(idx0).compareTo(".") == 0
            && ul1.get(idx0+3).compareTo("SYM") == 0) {
            
            String sz = ul1.get(idx0+2);
            if (sz.compareTo("B") == 0) size = "BYTE";
            else if (sz.compareTo("W") == 0) size = "WORD";
            else if (sz.compareTo("L") == 0) size = "LONG";
            else Aconsole.error("taille incorrecte");
            
            idx0 += 4;
        }
        
        Vstring src = new Vstring();
        
        int idx = idx0;   // ici on est sur ARG1
        
        // Pairs are copied two slots at a time up to the first "," separator; in the example src
        // gets D0 SYM.
        while (idx < ul1.length() && ul1.get(idx).compareTo(",") != 0) {
            src.push(ul1.get(idx)); idx++;
            src.push(ul1.get(idx)); idx++;
        }
        
        Vstring dest = new Vstring();
        
        // Steps over the "," pair; with no comma idx is already past the end and dest stays empty.
        idx += 2;   // ici on est sur ARG2
        
        // The destination also stops at a comma, so tokens after a second comma are not decoded.
        while (idx < ul1.length() && ul1.get(idx).compareTo(",") != 0) {
            dest.push(ul1.get(idx)); idx++;
            dest.push(ul1.get(idx)); idx++;
        }

        // Analyse de la source
        
        decoderArg(src);
        mode1 = mode;
        reg1  = reg;
        val1  = val;
        vals1 = vals;
        
        // Analyse de la destination
        
        decoderArg(dest);
        mode2 = mode;
        reg2  = reg;
        val2  = val;
        vals2 = vals;
        
        display();
    }
    
    int decoderDReg(String s) {
        Aconsole.debug("s=" + s);
        
        // Only "D0" to "D7" pass: "D3" gives 3, while "D8" or "DX" give -1, which callers test
        // with reg < 0.
        if (s.length() != 2) return -1;
        char r = s.charAt(1);
        if (s.charAt(0) != 'D' || r < '0' || r > '7') return -1;
        
        return r - '0';
    }
    
    int decoderAReg(String s) {
        Aconsole.debug("s=" + s);

        if (s.length() != 2) return -1;
        char r = s.charAt(1);
        if (s.charAt(0) != 'A' || r < '0' || r > '7') return -1;
        
        return r - '0';
    }
    
    /**
     * Tries fixed patterns in order, each an AlistUL built from a template and matched by its
     * compareTo: separators must be equal, "I" needs an integer symbol, "H" a hexadecimal symbol,
     * "S" any symbol. The slot read depends on the template, so "#-$H" has four pairs and the
     * digits sit at slot 6. Only mode is cleared here: reg, val and vals keep the previous call's
     * values when the matching branch does not set them.
     */
    void decoderArg(Vstring src)
    {
        mode = "";

        Aconsole.debug("size=" + src.length());
        
        // a) mode immediat
        
        if (new AlistUL("#-I").compareTo(src)) {   // #-2
            // "#-2" gives the tokens # - 2, so val becomes -2.
            mode = "IMM"; val = - String2.cvStringInt(src.get(4)); return;
        }
        if (new AlistUL("#I").compareTo(src)) {
            mode = "IMM"; val = String2.cvStringInt(src.get(2)); return;
        }
        // AlistUL does not uppercase text between quotes, so #'a' gives val 97, the character's
        // code.
        if (new AlistUL("#'S'").compareTo(src)) {
            mode = "IMM";
            if (src.get(4).length() != 1)
                Aconsole.error("argument de type caractere incorrect");
            else
                val = src.get(4).charAt(0); return;  // code du caractere
        }
        if (new AlistUL("#$H").compareTo(src)) {
            mode = "IMM"; val = String2.cvStringHex(src.get(4)); return;
        }
        if (new AlistUL("#-$H").compareTo(src)) { // #-$FFFFFFFE
            mode = "IMM"; val = - String2.cvStringHex(src.get(6)); return;
        }
        
        // b) Mode absolu
        
        if (new AlistUL("$H").compareTo(src)) {
            mode = "ABS"; val = String2.cvStringHex(src.get(2)); return;
        }
        if (new AlistUL("I").compareTo(src)) {
            mode = "ABS"; val = String2.cvStringInt(src.get(0)); return;
        }
        if (new AlistUL("'S'").compareTo(src)) {
            mode = "ABS";
            if (src.get(2).length() != 1)
                Aconsole.error("argument de type caractere incorrect");
            else
                val = src.get(2).charAt(0); return;
        }
        
        // c) Mode resultat adresse registre
        
        if (new AlistUL("(S)").compareTo(src)) {
            // "(A2)" gives ANIND with reg 2; a symbol outside A0 to A7 leaves reg at -1 and is
            // reported.
            mode = "ANIND";
            reg = decoderAReg(src.get(2));
            if (reg < 0)  Aconsole.error("registre d'adresse manquant");
            return;
        }
        if (new AlistUL("-(S)").compareTo(src)) {
            mode = "ANDECR";
            reg = decoderAReg(src.get(4));
            if (reg < 0)  Aconsole.error("registre d'adresse manquant");
            return;
        }
        if (new AlistUL("(S)+").compareTo(src)) {
            mode = "ANINCR";
            reg = decoderAReg(src.get(2));
            if (reg < 0)  Aconsole.error("registre d'adresse manquant");
            return;
        }
        if (new AlistUL("I(S)").compareTo(src)) {
            // "8(A1)" gives ANDEPL with reg 1 and val 8; the next pattern makes "-8(A1)" give val
            // -8.
            mode = "ANDEPL";
            reg = decoderAReg(src.get(4));
            if (reg >= 0)
                val = String2.cvStringInt(src.get(0));
            else
                Aconsole.error("registre d'adresse manquant");
            return;
        }
        if (new AlistUL("-I(S)").compareTo(src)) {
            mode = "ANDEPL";
            reg = decoderAReg(src.get(6));
            if (reg >= 0)
                val = -String2.cvStringInt(src.get(2));
            else
                Aconsole.error("registre d'adresse manquant");
            return;
        }
        
        // d) Modes NRA et NRR (rq: ne peuvent pas etre combines)
        
        if (src.length() == 2) {
            // A single pair: a quoted string keeps its text in vals; a symbol is tried as a D
            // register, then an A register, and any other name, such as a label, is kept in vals
            // as ETIQ.
            if (src.get(1).compareTo("STRING") == 0) {
                mode = "STRING"; 
                vals = src.get(0);  // on memorise la chaine
                return;
            }
            if (src.get(1).compareTo("SYM") == 0) {
                String s = src.get(0);
                reg = decoderDReg(s);
                if (reg >= 0) {
                    mode = "DN";
                    return;
                }
                reg = decoderAReg(s);
                if (reg >= 0) {
                    mode = "AN";
                    return;
                }
                if (String2.isInt(s)) {
                    mode = "INT";
                    vals = s;
                }
                else {
                    mode = "ETIQ";   // etiquette
                    vals = s;
                }
            }
            else Aconsole.error("argument incorrect (2)");
        }
        
        else {
            // No operand at all is accepted; any other shape that matched no pattern is an error.
            if (src.length() == 0)   // instruction sans argument
                mode = "";
            else 
                Aconsole.error("decodage des arguments");
        }
    }

    /**
     * Prints only when debug output is on.
     */
    void display()
    {
        Aconsole.debug("LABEL:" + label + " OP:" + op + " SIZE:" + size);
        Aconsole.debug("   MODE1:" + mode1 + " REG1:" + Integer.toString(reg1) + " VAL1:" + Integer.toString(val1));
        Aconsole.debug("   MODE2:" + mode2 + " REG2:" + Integer.toString(reg2) + " VAL2:" + Integer.toString(val2));
    }
    
    void setLabel(String s) {
        label = s;
    }
}
