package sim68;

/* 
 * Premier traitement de l'interpreteur (pre-traitement)
 * Transformation de la ligne assembleur en liste d'unites lexicales (mots reserves de l'assembleur)
 */

public class AlistUL
{
    public Vstring lst;
    String currentUL, currentTypeUL;
    /**
     * Reads one token from position st and returns where to continue; an empty type means end of
     * line.
     */
    int getNextUL(String s, int st)
    {
        currentUL = ""; currentTypeUL = "";
        int len = s.length(), idx;
        char c = ' ';
        for (idx = st; idx < len; idx++) {
            c = s.charAt(idx);
            if (c != ' ' && c != '\t') break;
        }
        if (idx >= len) return len;   // fin de ligne
        // Any other character but letter, digit or underscore is a one-character separator.
        if (! Character.isLetter(c) && ! Character.isDigit(c) && c != '_') {
            // separateur ou chaine
            if (c == '"') {         // chaine
                currentTypeUL = "STRING";
                idx ++;
                for (; idx < len; idx++) {
                    char cc = s.charAt(idx);
                    if (cc == '"') return idx + 1;
                    currentUL = currentUL + cc;
                }
                // An unclosed string runs to the end of the line.
                return idx;   // ici caractere de fin non trouve
            }
        
            currentUL = currentUL + c; 
            currentTypeUL = "SEP";
            return idx + 1;  
        }
        currentTypeUL = "SYM";
        currentUL = currentUL + c; idx++;
        for (; idx < len; idx++) {
            char c1 = s.charAt(idx);
            if (! Character.isLetter(c1) && ! Character.isDigit(c1) && c1 != '_') return idx;
            currentUL = currentUL + c1;
        }
        return idx;
    }
    
    // conversion en majuscules sauf chaine de caracteres
      
    String convertirEnMajuscules(String inS)
    {
        String s = "";
        int chaine1 = 0, chaine2 = 0;
        char old = 'a';
        for (int idx = 0; idx < inS.length(); idx++) {
            char c = inS.charAt(idx);
            if (chaine1 == 1) {
                if (old != '\\' && c == '"') chaine1 = 0;
            }
            else if (chaine2 == 1) {
                if (old != '\\' && c == '\'') chaine2 = 0;
            }
            else {
                if (c == '"') chaine1 = 1;
                if (c == '\'') chaine2 = 1;
                c = Character.toUpperCase(c);
            }
            s = s + c; old = c;
        }
        return s;
    }
    
    /**
     * @param String s: ligne de code
     */
    AlistUL(String s)   // structuration de la ligne (en unites lexicales)
    {
        // Adding ";" guarantees a ";" is found, so lines with no comment are kept whole. A ";"
        // inside a "..." string is not a comment; an unclosed string runs to the end of the line.
        s = convertirEnMajuscules(s + ";");
        int fin = 0, chaine = 0;
        for (; fin < s.length() - 1 && (chaine == 1 || s.charAt(fin) != ';'); fin++)
            if (s.charAt(fin) == '"') chaine = 1 - chaine;
        s = s.substring(0, fin);   // suppression des commentaires
        
        Aconsole.debug(s);
        
        lst = new Vstring();
        int idx = 0;
        while (true) {
        
            idx = getNextUL(s, idx);
            if (currentTypeUL.length() == 0) break;

            lst.push(currentUL); lst.push(currentTypeUL);    
        }
        
        // display
        
        for (int i = 0; i < lst.length(); i += 2) 
            Aconsole.debug("UL: " + lst.get(i) + "(" + lst.get(i + 1) + ")");
    }
    
    /**
     * Matches a pattern list: SEP entries must be equal; SYM entries "I", "H" and "S" require an
     * integer, a hex value or any symbol.
     */
    boolean compareTo(Vstring in) {
        
        if (in.length() != lst.length()) return false;
        
        for (int k = 0; k < lst.length(); k += 2) {
            if (lst.get(k + 1).compareTo("SEP") == 0) {
                if (lst.get(k).compareTo(in.get(k)) != 0) return false;
            }
            else if (lst.get(k + 1).compareTo("SYM") == 0) {
                // The input entry must also be a SYM, so a STRING never matches a pattern symbol.
                if (lst.get(k + 1).compareTo(in.get(k + 1)) != 0) return false;
                if (lst.get(k).compareTo("I") == 0) {
                    if (! String2.isInt(in.get(k))) return false;
                }
                else if (lst.get(k).compareTo("H") == 0) {
                    if (! String2.isHex(in.get(k))) return false;
                }
                else if (lst.get(k).compareTo("S") == 0) {
                    if (in.get(k + 1).compareTo("SYM") != 0) return false;
                }
                else {
                    Aconsole.error("compareTo: erreur interne");
                    return false;
                }
            }
            else {
                Aconsole.error("mauvais unite lexicale dans une comparaison (erreur interne)");
                return false;
            }
        }
        return true;
    }
}
